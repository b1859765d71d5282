package app.measurement.video;

import android.net.ConnectivityManager;

import app.monitor.MonitorListener;
import app.monitor.NetworkState;
import app.player.video.VideoRunner;

/**
 * Keeps the network a video test runs on: the interface it starts on, and whether it changed
 * during the test.
 */
public class ConnectivityChangeListener implements MonitorListener {
    public final VideoRunner runner;

    public ConnectivityChangeListener(VideoRunner runner) {
        this.runner = runner;
    }

    @Override
    public void notifyInitial(NetworkState state) {
        runner.getPlaybackData().interfaceName = getInterfaceName(state);
    }

    @Override
    public void notifyChanged(NetworkState state) {
        runner.getPlaybackData().networkChanged = true;
        runner.addEvent("NETWORK_CHANGED", new VideoEvent.Extra[]{new VideoEvent.Extra("interface", getInterfaceName(state))});
    }

    public static String getInterfaceName(NetworkState state) {
        switch (state.type) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return "UNKNOWN";
        }
    }
}
