/*
 * Receives progress and error callbacks from the speed test service connection and turns them into
 * UI changes on the fragment. Each callback is posted to the activity's UI thread and is dropped
 * when the fragment has no activity. onNewValue stores the wrapped result and state on the
 * fragment, then drives the per-phase sequence: the ping, download and upload meteors hand over to
 * each other, the progress bar restarts for each phase, and completion lays out the result screen.
 * onError shows a snackbar and resets the fragment to its start state.
 */
package app.map.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import app.core.helpers.CommonHelpers;
import app.ipc.SpeedTestResult;
import app.map.model.DisplayedResult;
import app.monster.MonsterView;
import app.speedtest.result.TestState;
import app.util.AppUtils;
import service.binding.SpeedTestServiceConnection;

import meteor.test.and.grade.internet.connection.speed.R;

public class SpeedtestListener implements SpeedTestServiceConnection.SpeedTestListener {

    /**
     * Fragment whose views, animators and handler every callback works on; set once at
     * construction.
     */
    public final SpeedtestFragment fragment;

    public SpeedtestListener(SpeedtestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNewValue(final TestState status, final SpeedTestResult result) {
        CommonHelpers.logMessage("SpeedtestFragment", "onNewValue() called with: status = [" + status + "], result = [" + result + "]");
        // With no activity the whole update is skipped, so the fragment's stored result and state
        // are not refreshed either.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result and state are stored before the switch, so code that reads
                    // fragment.speedTestResult, such as the progress update listener reading its
                    // ping, sees the latest values.
                    DisplayedResult intResult = new DisplayedResult(result);
                    fragment.speedTestResult = intResult;
                    fragment.testState = status;
                    switch (status) {
                        // NOT_STARTED, PRE_TEST_RUNNING, UL_RUNNING and ALREADY_COMPLETED only
                        // log.
                        case NOT_STARTED:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] NOT_STARTED");
                            break;
                        case PRE_TEST_RUNNING:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] PRE_TEST_RUNNING");
                            break;
                        case PING_RUNNING:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] PING_RUNNING");
                            if (status.flag) {
                                CommonHelpers.logDebug("SpeedtestFragment", "Error in ping");
                                fragment.fadeView(fragment.pingMeteor, 0.0f);
                                break;
                            }
                            break;
                        case DL_PREPARING:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] DL_PREPARING");
                            // The ping is pushed to the display before the flag is checked, so it
                            // appears even when download preparation is flagged.
                            fragment.updatePingResult(intResult.ping);
                            if (status.flag) {
                                fragment.fadeView(fragment.downloadMeteor, 0.0f);
                            }
                            // Only without a flag and when AppUtils.isFragmentReady(fragment)
                            // holds does the screen move from the ping phase to the download
                            // phase.
                            if (!status.flag && AppUtils.isFragmentReady(fragment)) {
                                fragment.pingMeteor.stopAnimation();
                                fragment.downloadMeteor.playAnimation();
                                // Running speed and progress animators are cancelled before the
                                // progress bar is reset and startProgressAnimation is called
                                // again; the null checks cover animators not yet created.
                                if (fragment.speedAnimator != null && fragment.speedAnimator.isRunning()) {
                                    fragment.speedAnimator.cancel();
                                }
                                if (fragment.progressAnimator != null && fragment.progressAnimator.isRunning()) {
                                    fragment.progressAnimator.cancel();
                                }
                                // The ping circle and label are placed with their centres four
                                // fifths across: for a 1000 px width and a 100 px circle, x = 1000
                                // - 200 - 50 = 750.
                                fragment.pingCircle.animate().x(fragment.screenWidth - fragment.screenWidth / 5 - fragment.pingCircle.getWidth() / 2).setDuration(500).start();
                                fragment.pingLabel.animate().x(fragment.screenWidth - fragment.screenWidth / 5 - fragment.pingLabel.getWidth() / 2).setDuration(500).start();
                                fragment.setActionBarTitle(fragment.getString(R.string.testing_download));
                                // stateRunnable is posted here and removed with removeCallbacks on
                                // JUST_COMPLETED, so the two calls pair up across one test.
                                fragment.handler.post(fragment.stateRunnable);
                                fragment.fadeView(fragment.pingMeteor, 0.0f);
                                fragment.animateAlpha(fragment.downloadMeteor, 1.0f, 300, 0);
                                // The download meteor is lifted 50 px over 900 ms with
                                // deceleration; the upload phase later animates its own meteor's
                                // translationY to 0.
                                fragment.downloadMeteor.animate().translationY(-50.0f).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();
                                fragment.animateAlpha(fragment.downloadCircle, 1.0f, 300, 0);
                                fragment.animateAlpha(fragment.downloadLabel, 1.0f, 300, 0);
                                // The bar is made determinate, zeroed and recoloured before the
                                // progress animation starts, the same steps the upload phase
                                // repeats.
                                fragment.progressBar.setIndeterminate(false);
                                fragment.progressBar.setProgress(0);
                                fragment.progressBar.setColor(fragment.accentColor);
                                fragment.startProgressAnimation();
                                break;
                            }
                            break;
                        case DL_STARTED:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] DL_STARTED");
                            // Only the ping value is refreshed here; the visual switch to download
                            // already happened in DL_PREPARING.
                            fragment.updatePingResult(intResult.ping);
                            break;
                        case DL_RUNNING:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] DL_RUNNING");
                            // A flagged download fades its meteor out; unflagged updates change
                            // nothing here.
                            if (status.flag) {
                                fragment.fadeView(fragment.downloadMeteor, 0.0f);
                                break;
                            }
                            break;
                        case UL_PREPARING:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] UL_PREPARING");
                            fragment.showDownloadResult();
                            if (status.flag) {
                                // The download result above is shown even when the upload fails.
                                Toast.makeText(fragment.getContext(), R.string.upload_failed, Toast.LENGTH_SHORT).show();
                                fragment.fadeView(fragment.uploadMeteor, 0.0f);
                                break;
                            }
                            break;
                        case UL_STARTED:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] UL_STARTED");
                            // A flagged upload start only fades the upload meteor; otherwise, with
                            // the fragment ready, the screen hands over from download to upload.
                            if (status.flag) {
                                fragment.fadeView(fragment.uploadMeteor, 0.0f);
                            } else if (AppUtils.isFragmentReady(fragment)) {
                                fragment.downloadMeteor.stopAnimation();
                                fragment.uploadMeteor.playAnimation();
                                fragment.setActionBarTitle(fragment.getString(R.string.testing_upload));
                                fragment.fadeView(fragment.downloadMeteor, 0.0f);
                                fragment.animateAlpha(fragment.uploadMeteor, 1.0f, 300, 0);
                                fragment.uploadMeteor.animate().translationY(0.0f).setDuration(900).setInterpolator(new DecelerateInterpolator()).start();
                                // The download circle and label are placed with their centres one
                                // fifth across, mirroring the ping position: width 1000 and circle
                                // 100 give x = 200 - 50 = 150.
                                fragment.downloadCircle.animate().x(fragment.screenWidth / 5 - fragment.downloadCircle.getWidth() / 2).setDuration(500).start();
                                fragment.downloadLabel.animate().x(fragment.screenWidth / 5 - fragment.downloadLabel.getWidth() / 2).setDuration(500).start();
                                fragment.animateAlpha(fragment.uploadCircle, 1.0f, 300, 0);
                                fragment.animateAlpha(fragment.uploadLabel, 1.0f, 300, 0);
                                // Unlike DL_PREPARING, only the progress animator is cancelled
                                // here; speedAnimator is not touched.
                                if (fragment.progressAnimator != null && fragment.progressAnimator.isRunning()) {
                                    fragment.progressAnimator.cancel();
                                }
                                fragment.progressBar.setColor(fragment.accentColor);
                                fragment.progressBar.setIndeterminate(false);
                                fragment.progressBar.setProgress(0);
                                fragment.startProgressAnimation();
                                break;
                            }
                            break;
                        case UL_RUNNING:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] UL_RUNNING");
                            break;
                        case JUST_COMPLETED:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] JUST_COMPLETED");
                            // showUploadResult runs before the readiness check, so the upload
                            // value is shown even when the result layout below is skipped.
                            fragment.showUploadResult();
                            if (AppUtils.isFragmentReady(fragment)) {
                                fragment.setActionBarTitle(fragment.getString(R.string.speed_test_results));
                                fragment.fadeView(fragment.uploadMeteor, 0.0f);
                                fragment.progressBar.setAlpha(0.0f);
                                fragment.startTestAgainButton.setEnabled(true);
                                fragment.startTestAgainButton.setClickable(true);
                                // The close button, hidden and disabled by resetToStartState, comes back with the result.
                                fragment.closeCardButton.setAlpha(1.0f);
                                fragment.closeCardButton.setEnabled(true);
                                // Removes any pending stateRunnable post queued in DL_PREPARING.
                                fragment.handler.removeCallbacks(fragment.stateRunnable);
                                if (fragment.progressAnimator != null && fragment.progressAnimator.isRunning()) {
                                    // end() rather than cancel() moves the progress animator to
                                    // its final value before the bar is hidden.
                                    fragment.progressAnimator.end();
                                }
                                fragment.pingMeteor.stopAnimation();
                                fragment.downloadMeteor.stopAnimation();
                                fragment.uploadMeteor.stopAnimation();
                                fragment.progressBar.setVisibility(View.GONE);
                                // The three result circles are staggered by the second argument,
                                // 0, 200 and 400, in the order ping, upload, download.
                                fragment.animateCircleToResult(fragment.pingCircle, 0);
                                fragment.animateCircleToResult(fragment.uploadCircle, 200);
                                fragment.animateCircleToResult(fragment.downloadCircle, 400);
                                fragment.resultHeaderLayout.animate().alpha(1.0f).setDuration(600).setStartDelay(300).start();
                                // The layout listener parked the header at X equal to the card
                                // width; X 0 brings it back before it fades in.
                                fragment.headerLayout.setX(0.0f);
                                fragment.headerLayout.animate().alpha(1.0f).setDuration(600).setStartDelay(300).start();
                                // The app list, also parked at the card width, slides back to its
                                // layout position and fades in after a 700 ms delay.
                                fragment.appRecyclerView.animate().alpha(1.0f).setInterpolator(new DecelerateInterpolator()).translationX(0.0f).setDuration(750).setStartDelay(700).start();
                                fragment.animateAlpha(fragment.pingLabel, 0.0f, 50, 0);
                                fragment.animateAlpha(fragment.downloadLabel, 0.0f, 50, 0);
                                fragment.animateAlpha(fragment.uploadLabel, 0.0f, 50, 0);
                                fragment.setNavigationVisible(true);
                                // The null check lets completion go on when no MonsterView
                                // instance exists.
                                MonsterView monsterInstance = MonsterView.getInstance();
                                if (monsterInstance != null) {
                                    monsterInstance.showMonster();
                                }
                                // Keep-screen-on is turned off once the result is laid out.
                                fragment.setKeepScreenOn(false);
                                break;
                            }
                            break;
                        case ALREADY_COMPLETED:
                            CommonHelpers.logMessage("SpeedtestFragment", "[speed] ALREADY_COMPLETED");
                            break;
                        default:
                            break;
                    }
                    // loadLastResult runs after the switch for every JUST_COMPLETED update, even
                    // when isFragmentReady kept the result layout from running.
                    if (status == TestState.JUST_COMPLETED) {
                        fragment.loadLastResult();
                    }
                }
            });
        }
    }

    @Override
    public void onError(int errorCode) {
        CommonHelpers.logMessage("SpeedtestFragment", "onError() called with: errorCode = [" + errorCode + "]");
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The snackbar is shown and then the fragment is reset, the same reset
                    // ResultClickListener triggers; with no activity nothing happens.
                    SpeedtestFragment.showErrorSnackbar(fragment);
                    SpeedtestFragment.resetToStartStateFor(fragment);
                }
            });
        }
    }
}
