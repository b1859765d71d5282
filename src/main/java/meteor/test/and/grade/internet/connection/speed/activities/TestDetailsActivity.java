/*
 * Shows the full details of one stored speed test, chosen by the "SPEEDTEST_ID" intent extra, and
 * lets the user rename it or share it as an image. onCreate binds every view, sizes the three
 * gauges from the rating thresholds and loads the result from the database. showTestDetails then
 * fills the views and, the first time a result is shown, builds and saves its per-app ratings
 * JSON. Renaming switches between the edit field and the label; leaving edit mode writes the name
 * on a background thread, and the DONE key also redraws the map marker. onResume creates a fresh
 * MapManager before asking for the map, and onMapReady locks the map, styles it and pins the
 * result.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.MapStyleOptions;

import app.ui.listeners.MonsterOverlayActivity;
import app.ui.listeners.DetailsCloseListener;
import app.map.support.MapManager;
import app.model.repository.AppEntry;
import app.model.SpeedTestResult;
import app.model.HistoryItem;
import app.model.AppInfo;
import app.data.performance.PerformanceLevel;
import app.model.repository.AppRepository;
import app.map.model.rating.RatingCalculator;
import app.cache.CacheStore;
import app.cache.SpeedTestDaoImpl;
import app.share.ShareImageHelper;
import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.core.helpers.CommonHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailsActivity extends MonsterOverlayActivity implements OnMapReadyCallback {
    /**
     * Wraps speedTestResult and holds the display state: the editingName flag, the circle colors
     * and the performance level for each metric. Null when the activity was started without a
     * "SPEEDTEST_ID" extra.
     */
    public HistoryItem resultDetails;
    /**
     * The row loaded by id in onCreate; the rename and the map marker both act on this object.
     */
    public SpeedTestResult speedTestResult;
    /**
     * Replaced in every onResume and set to null in onStop, so it only holds a manager between
     * those two calls.
     */
    public MapManager mapManager;
    public MapFragment mapFragment;
    public LinearLayout circlesRow;
    public LinearLayout appRow;
    public EditText nameEdit;
    public TextView nameText;
    public TextView timeAgoText;
    public CircularTextView performanceView;
    public LinearLayout historyDetailsLayout;
    public CircularTextView downloadPerformanceView;
    public Circle downloadCircle;
    public CircularTextView uploadPerformanceView;
    public Circle uploadCircle;
    public CircularTextView pingPerformanceView;
    public Circle pingCircle;
    public TextView downloadDataUsedText;
    public TextView uploadDataUsedText;

    public TextView latitudeText;
    public TextView longitudeText;
    public TextView externalIpText;
    public TextView internalIpText;

    /**
     * Static, so every instance shares it: onCreate sets it from the AWESOME thresholds before
     * showTestDetails reads it for the speed gauges.
     */
    public static float downloadMaxValue;
    public static float uploadMaxValue;

    /**
     * Static entry point used by the name field's DONE listener, so the keyboard runs the same
     * toggle as the edit menu item.
     */
    public static void callStartRename(TestDetailsActivity testDetailsActivity) {
        testDetailsActivity.startRename();
    }

    /**
     * Switches the name between edit and display mode. An empty field blocks the switch and shows
     * an error, so the user stays in edit mode. Only a switch that leaves edit mode copies the
     * name into speedTestResult and writes it to the database; entering edit mode focuses the
     * field and asks for the soft keyboard.
     */
    public final void startRename() {
        String name;

        if (this.nameEdit != null) {
            name = this.nameEdit.getText().toString();
            if (name == null || name.isEmpty()) {
                this.nameEdit.requestFocus();
                this.nameEdit.setError(Application.instance().getResources().getString(R.string.please_write_something));
                return;
            }

            this.resultDetails.editingName = !this.resultDetails.editingName;

            this.nameEdit.setVisibility(this.resultDetails.editingName ? View.VISIBLE : View.GONE);
            this.nameText.setVisibility(this.resultDetails.editingName ? View.GONE : View.VISIBLE);
            // The label is refreshed from the field in both directions, so it already shows the
            // new text when edit mode ends.
            this.nameText.setText(this.nameEdit.getText().toString());

            if (!this.resultDetails.editingName) {
                final SpeedTestResult result = this.speedTestResult;
                if (!name.isEmpty()) {
                    result.name = name;
                }
                // The write runs on AsyncTask's shared background executor so the UI thread does
                // not wait on the database; it stores the name captured above, even if the field
                // changes afterwards.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        CacheStore dao = SpeedTestDatabase.getInstance(getApplicationContext()).speedTestDao();
                        int id = speedTestResult.id;
                        // The cast reaches the prepared updateNameStatement and the database
                        // object of the implementation directly.
                        SpeedTestDaoImpl daoImpl = (SpeedTestDaoImpl) dao;
                        // Store the new name for this result in its own transaction
                        SupportSQLiteStatement statement = daoImpl.updateNameStatement.acquire();
                        daoImpl.database.beginTransaction();
                        // If binding fails, endTransaction() runs and the statement is handed back to
                        // updateNameStatement before the exception is rethrown. A failure while
                        // running the statement ends the same way.
                        try {
                            if (name == null) {
                                statement.bindNull(1);
                            } else {
                                statement.bindString(1, name);
                            }
                            // Parameter 1 is the new name and parameter 2 is the row id, so only
                            // this result's row changes.
                            statement.bindLong(2, id);
                        } catch (Throwable e) {
                            daoImpl.database.endTransaction();
                            daoImpl.updateNameStatement.release(statement);
                            throw e;
                        }
                        try {
                            statement.executeUpdateDelete();
                            // The transaction is marked successful only after the update has run;
                            // a throw above leaves it unmarked, so endTransaction does not commit
                            // it.
                            daoImpl.database.setTransactionSuccessful();
                        } catch (Throwable e) {
                            daoImpl.database.endTransaction();
                            daoImpl.updateNameStatement.release(statement);
                            throw e;
                        }
                        // endTransaction() also runs on success, and the statement is handed back.
                        daoImpl.database.endTransaction();
                        daoImpl.updateNameStatement.release(statement);
                    }
                });
            }

            if (this.resultDetails.editingName) {
                this.nameEdit.requestFocus();
                EditText editText = this.nameEdit;
                // When no input manager is available, the field only gets focus and no keyboard is
                // requested.
                InputMethodManager inputMethodManager = AppUtils.getInputMethodManager();
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            } else {
                AppUtils.hideKeyboard(this.nameEdit);
            }
        }
    }

    /**
     * Fills every view from the loaded result and returns at once when given null, which happens
     * when no id was passed. Besides toShow it reads this.resultDetails and this.speedTestResult,
     * so both must be set first, and downloadMaxValue and uploadMaxValue must already be computed,
     * as onCreate does before calling it.
     */
    public void showTestDetails(HistoryItem toShow) {
        String dataUsed;
        if (toShow == null) {
            return;
        }

        this.nameEdit.setText(toShow.result.name);
        this.nameText.setText(toShow.result.name);
        this.timeAgoText.setText(toShow.timeAgo);
        this.performanceView.setPerformance(toShow.performance);
        this.historyDetailsLayout.setVisibility(View.VISIBLE);
        this.nameEdit.setVisibility(this.resultDetails.editingName ? View.VISIBLE : View.GONE);
        this.nameText.setVisibility(this.resultDetails.editingName ? View.GONE : View.VISIBLE);
        // Both gauges restart from zero before setSpeedOnCircle sets this result's value.
        this.downloadCircle.setValue(0.0f);
        this.uploadCircle.setValue(0.0f);

        SpeedTestResult result = this.speedTestResult;
        AppUtils.setSpeedOnCircle(Application.instance(), this.downloadCircle, downloadMaxValue, result.downloadSpeed, true);
        this.downloadCircle.setLabel(Application.instance().getResources().getString(R.string.download));
        this.downloadCircle.setColor(this.resultDetails.downloadColor);
        this.downloadPerformanceView.setPerformance(this.resultDetails.downloadPerformance);

        AppUtils.setSpeedOnCircle(Application.instance(), this.uploadCircle, uploadMaxValue, result.uploadSpeed, true);
        this.uploadCircle.setLabel(Application.instance().getResources().getString(R.string.upload));
        this.uploadCircle.setColor(this.resultDetails.uploadColor);
        this.uploadPerformanceView.setPerformance(this.resultDetails.uploadPerformance);

        this.pingCircle.setLabel(Application.instance().getResources().getString(R.string.ping));
        this.pingCircle.setColor(this.resultDetails.pingCircleColor);
        // The ping gauge is all or nothing: full only for AWESOME and empty for every other level,
        // which is why onCreate hides its value label.
        if (this.resultDetails.pingPerformance == PerformanceLevel.AWESOME) {
            this.pingCircle.setValue(this.pingCircle.getMaxValue());
        } else {
            this.pingCircle.setValue(this.pingCircle.getMinValue());
        }
        this.pingCircle.animateToColor(this.resultDetails.pingCircleColor);
        this.pingPerformanceView.setPerformance(this.resultDetails.pingPerformance);

        // The speed is multiplied by 10, divided by 8 and rounded, then divided by 1000 and shown
        // with two decimals: a speed of 8000 gives 8000 * 10 / 8 = 10000, then "10.00" followed by
        // the mb string. String.format uses the default locale, so the decimal separator can be a
        // comma.
        dataUsed = String.format("%.02f", Float.valueOf((long) Math.round(this.resultDetails.result.downloadSpeed * 10L / 8.0F) / 1000.0F))
                + " " + Application.instance().getResources().getString(R.string.mb);
        this.downloadDataUsedText.setText(dataUsed);
        dataUsed = String.format("%.02f", Float.valueOf((long) Math.round(this.resultDetails.result.uploadSpeed * 10L / 8.0F) / 1000.0F))
                + " " + Application.instance().getResources().getString(R.string.mb);
        this.uploadDataUsedText.setText(dataUsed);

        latitudeText.setText("" + this.resultDetails.result.latitude);
        longitudeText.setText("" + this.resultDetails.result.longitude);
        externalIpText.setText(this.resultDetails.result.externalIp);
        internalIpText.setText(this.resultDetails.result.internalIp);

        List appViews = new ArrayList();

        String appJson = this.resultDetails.result.apps;
        // No stored app list yet: build it from the installed apps and save it with the result
        if (appJson == null || appJson.isEmpty()) {
            List installedApps = new ArrayList();
            for (AppEntry entry : AppRepository.getInstalledApps(Application.instance())) {
                // Null entries are skipped, so the list holds only the info of real entries.
                if (entry != null) {
                    installedApps.add(entry.info);
                }
            }
            JSONObject appsObject;
            // With no installed apps nothing is built or saved and appJson stays null or empty;
            // the parse below then throws, the exception is caught, and the app row ends up with
            // no entries.
            if (installedApps.isEmpty()) {
                appsObject = null;
            } else {
                JSONArray jsonAppArray = new JSONArray();
                for (Object item : installedApps) {
                    if (item instanceof AppInfo) {
                        AppInfo app = (AppInfo) item;

                        try {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("name", app.name);
                            jsonObject.put("icon_id", app.getIconName());
                            // Each app stores its name, icon resource name and the performance
                            // computed from its ratings against this result; an app whose fields
                            // cannot be put is logged and left out of the array.
                            jsonObject.put("performance", AppInfo.performanceFor(app.ratings, result));
                            jsonAppArray.put(jsonObject);
                        } catch (JSONException e) {
                            CommonHelpers.logError("Utils", e);
                        }
                    }
                }

                appsObject = new JSONObject();

                try {
                    appsObject.put("apps", jsonAppArray);
                } catch (JSONException e) {
                    CommonHelpers.logError("Utils", e);
                }
            }

            int id = result.id;
            // The JSON is saved only when something was built and the result id is not -1.
            if (appsObject != null && id != -1) {
                // Unlike the rename, this write runs on the calling thread, with the same bind,
                // execute and end-transaction steps, and the statement is handed back on every
                // path.
                CacheStore database = SpeedTestDatabase.getInstance(this).speedTestDao();
                String appsString = appsObject.toString();
                SpeedTestDaoImpl daoImpl = (SpeedTestDaoImpl) database;
                SupportSQLiteStatement statement = daoImpl.updateAppsStatement.acquire();
                daoImpl.database.beginTransaction();
                try {
                    if (appsString == null) {
                        statement.bindNull(1);
                    } else {
                        statement.bindString(1, appsString);
                    }
                    statement.bindLong(2, id);
                } catch (Throwable e) {
                    daoImpl.database.endTransaction();
                    daoImpl.updateAppsStatement.release(statement);
                    throw e;
                }
                try {
                    statement.executeUpdateDelete();
                    daoImpl.database.setTransactionSuccessful();
                } catch (Throwable e) {
                    daoImpl.database.endTransaction();
                    daoImpl.updateAppsStatement.release(statement);
                    throw e;
                }
                daoImpl.database.endTransaction();
                daoImpl.updateAppsStatement.release(statement);
                // The row is read again after the write, so resultDetails.result matches what was
                // stored; appJson takes the new string so the parse below uses it without another
                // query.
                this.resultDetails.result = daoImpl.getById(id);
                appJson = appsObject.toString();
            }
        }

        // Each entry becomes an inflated row with a logo, a name and a colored performance dot. A
        // JSON or null failure stops the loop, but rows built before it are still added below.
        try {
            LayoutInflater inflater = LayoutInflater.from(Application.instance());
            JSONArray appArray = new JSONObject(appJson).getJSONArray("apps");
            String performance;

            for (int i = 0; i < appArray.length(); ++i) {
                JSONObject appObject = appArray.getJSONObject(i);
                View appView = inflater.inflate(R.layout.history_app_performance, null, false);
                ImageView ivAppLogo = (ImageView) appView.findViewById(R.id.ivAppLogo);
                ImageView ivAppPerformance = (ImageView) appView.findViewById(R.id.ivAppPerformance);
                TextView appName = (TextView) appView.findViewById(R.id.appName);
                String iconName = appObject.getString("icon_id");

                // getIdentifier returns 0 when no drawable has that name, and setImageResource(0)
                // leaves the logo empty instead of throwing.
                int imageResourceId = Integer.parseInt(String.valueOf(Application.instance().getResources().
                        getIdentifier(iconName, "drawable", Application.instance().getPackageName())));

                ivAppLogo.setImageResource(imageResourceId);
                appName.setText(appObject.getString("name"));

                performance = appObject.getString("performance");
                byte performanceIndex = -1;
                // Each case is confirmed with equals, so only the exact strings "AWESOME",
                // "VERY_GOOD", "OK" and "POOR" map to 0 through 3; any other value keeps -1.
                switch (performance.hashCode()) {
                    case 115207235:
                        if (performance.equals("AWESOME")) {
                            performanceIndex = 0;
                        }
                        break;
                    case 1571348006:
                        if (performance.equals("VERY_GOOD")) {
                            performanceIndex = 1;
                        }
                        break;
                    case 2461730:
                        if (performance.equals("POOR")) {
                            performanceIndex = 3;
                        }
                        break;
                    case 2524:
                        if (performance.equals("OK")) {
                            performanceIndex = 2;
                        }
                }

                // Index -1 falls to the default and shows the poor dot, the same as "POOR".
                switch (performanceIndex) {
                    case 0:
                        ivAppPerformance.setImageResource(R.drawable.shape_circle_awesome);
                        break;
                    case 1:
                        ivAppPerformance.setImageResource(R.drawable.shape_circle_very_good);
                        break;
                    case 2:
                        ivAppPerformance.setImageResource(R.drawable.shape_circle_ok);
                        break;
                    case 3:
                        ivAppPerformance.setImageResource(R.drawable.shape_circle_poor);
                        break;
                    default:
                        ivAppPerformance.setImageResource(R.drawable.shape_circle_poor);
                }

                appViews.add(appView);
            }

        } catch (JSONException e) {
            CommonHelpers.logError("TestDetailsActivity", e);
        } catch (NullPointerException e) {
            CommonHelpers.logError("TestDetailsActivity", e);
        }

        // Old rows are removed first, so a second call does not stack duplicates.
        appRow.removeAllViews();
        for (View appView : (List<View>) appViews) {
            appRow.addView(appView);
        }

        // The weight sum equals the number of rows added, for example 5 when five apps were
        // parsed.
        appRow.setWeightSum((float) (appViews.size()));

        // Set on every call, replacing any earlier listener.
        this.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Only the DONE action runs the toggle; the marker is then redrawn from
                // speedTestResult, which now holds the new name. Other actions return false and
                // keep their default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    TestDetailsActivity.callStartRename(TestDetailsActivity.this);
                    TestDetailsActivity activity = TestDetailsActivity.this;
                    activity.mapManager.updateMarker(activity.speedTestResult);
                    AnalyticsTracker.INSTANCE.
                            sendEvent("TestDetailsActivity",
                                    "Rename speedtest label", "Label", 0L);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_test_details);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();

        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            CommonHelpers.logError("TestDetailsActivity", e);
        }

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.speed_test_details);
        toolbar.setNavigationOnClickListener(new DetailsCloseListener(this));

        RelativeLayout rootTestDetails = (RelativeLayout) this.findViewById(R.id.rootTestDetails);

        ((RelativeLayout) rootTestDetails.findViewById(R.id.layoutHistoryRowHeader)).setClickable(false);

        circlesRow = (LinearLayout) rootTestDetails.findViewById(R.id.layoutCirclesRow);
        appRow = (LinearLayout) rootTestDetails.findViewById(R.id.layoutAppRow);
        nameEdit = (EditText) rootTestDetails.findViewById(R.id.etName);
        nameText = (TextView) rootTestDetails.findViewById(R.id.tvName);

        timeAgoText = (TextView) rootTestDetails.findViewById(R.id.tvTimeAgo);
        performanceView = (CircularTextView) rootTestDetails.findViewById(R.id.ctvPerformance);
        historyDetailsLayout = (LinearLayout) rootTestDetails.findViewById(R.id.layoutHistoryTestDetails);
        downloadPerformanceView = (CircularTextView) rootTestDetails.findViewById(R.id.ctvDownload);
        downloadCircle = (Circle) rootTestDetails.findViewById(R.id.cDownload);
        uploadPerformanceView = (CircularTextView) rootTestDetails.findViewById(R.id.ctvUpload);
        uploadCircle = (Circle) rootTestDetails.findViewById(R.id.cUpload);
        pingPerformanceView = (CircularTextView) rootTestDetails.findViewById(R.id.ctvPing);
        pingCircle = (Circle) rootTestDetails.findViewById(R.id.cPing);
        // Only the gauge's sweep is set here (full or empty), so the figure under it would be false.
        pingCircle.setShowValueLabel(false);
        downloadDataUsedText = (TextView) rootTestDetails.findViewById(R.id.tvDownloadDataUsed);
        uploadDataUsedText = (TextView) rootTestDetails.findViewById(R.id.tvUploadDataUsed);
        latitudeText = (TextView) rootTestDetails.findViewById(R.id.tvLatitude);
        longitudeText = (TextView) rootTestDetails.findViewById(R.id.tvLongitude);
        internalIpText = (TextView) rootTestDetails.findViewById(R.id.tvInternalIp);
        externalIpText = (TextView) rootTestDetails.findViewById(R.id.tvExternalIp);

        // Right or left aligned depending on layout direction, always vertically centered
        int gravity = (CommonHelpers.isRtlLayout(Application.instance()) ? 5 : 3) | 0x10;
        nameEdit.setGravity(gravity);
        nameText.setGravity(gravity);

        // The repository is initialised before ratingCalculator is read, since the thresholds come
        // from it.
        AppRepository.init(Application.instance());
        RatingCalculator thresholds = AppRepository.ratingCalculator;

        int poor = (int) thresholds.thresholdsFor(PerformanceLevel.POOR).ping;
        int awesome = (int) thresholds.thresholdsFor(PerformanceLevel.AWESOME).ping;
        // The ping gauge spans the gap between the POOR and AWESOME ping thresholds: with POOR 150
        // and AWESOME 20 its maximum is 130, and the AWESOME value is passed on separately.
        pingCircle.setMaxValue(poor - awesome);
        pingCircle.setMaxAwesomePingValue(awesome);

        // The thresholds are divided by 1000 for the gauges, so an AWESOME download threshold of
        // 50000 gives a maximum of 50.0.
        downloadMaxValue = thresholds.thresholdsFor(PerformanceLevel.AWESOME).download / 1000.0F;
        downloadCircle.setMaxValue(downloadMaxValue);

        uploadMaxValue = thresholds.thresholdsFor(PerformanceLevel.AWESOME).upload / 1000.0F;
        uploadCircle.setMaxValue(uploadMaxValue);

        // -1 is the default when the extra is missing; then nothing is loaded, resultDetails stays
        // null and showTestDetails returns without filling any view.
        int intExtra = this.getIntent().getIntExtra("SPEEDTEST_ID", -1);
        if (intExtra != -1) {
            CacheStore speedTestDao = SpeedTestDatabase.getInstance(this).speedTestDao();
            this.speedTestResult = ((SpeedTestDaoImpl) speedTestDao).getById(intExtra);
            this.resultDetails = new HistoryItem(this.speedTestResult);
        }

        this.showTestDetails(this.resultDetails);
        // onResume relies on this lookup, since it forwards onResume to the fragment straight
        // away.
        this.mapFragment = (MapFragment) this.getFragmentManager().findFragmentById(R.id.map);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_test_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();
        if (menuItemId == R.id.action_edit_test_name) {
            this.startRename();
            return true;
        } else if (menuItemId == R.id.action_share_test_result) {
            View view = this.findViewById(R.id.layout_share_container);
            ShareImageHelper shareImageHelper = new ShareImageHelper(view);
            LinearLayout resultViews = this.circlesRow;
            LinearLayout appsViews = this.appRow;
            // A zero width or height means the share container has no size, and only a log line is
            // written. Otherwise the circles row and the app row are drawn into the helper's
            // images before the container is rendered, so the picture shows their current state.
            if (shareImageHelper.viewWidth != 0 && shareImageHelper.viewHeight != 0) {
                shareImageHelper.drawViewIntoImage(resultViews, shareImageHelper.resultImage);
                shareImageHelper.drawViewIntoImage(appsViews, shareImageHelper.appsImage);
                View shareView = shareImageHelper.layout;
                if (shareView != null) {
                    int width = shareImageHelper.viewWidth;
                    int height;
                    File file;
                    // Render the share view into a JPEG in the cache directory
                    if (width != 0 && (height = shareImageHelper.viewHeight) != 0) {
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // The canvas is filled with opaque white (-1) first, since JPEG keeps no
                        // alpha and transparent areas would otherwise not come out white.
                        canvas.drawColor(-1);
                        shareView.draw(canvas);
                        // The fixed name in the cache directory means each share overwrites the
                        // previous image.
                        file = new File(shareImageHelper.context.getCacheDir(), "ExampleCo_SpeedTest.jpg");
                        try {
                            FileOutputStream stream = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                            stream.flush();
                            stream.close();
                        } catch (FileNotFoundException e) {
                            CommonHelpers.logException(e);
                        } catch (IOException e) {
                            CommonHelpers.logException(e);
                        }
                        new StringBuilder("getFileAndStoreInInternalStorage() called with: view = [")
                                .append(file.getAbsolutePath()).append("]").toString();
                    } else {
                        CommonHelpers.logMessage("ShareImage", "Share image has Width and Height = 0");
                        file = null;
                    }
                    // The intent is sent only if the file exists; write errors are only logged
                    // above.
                    if (file != null && file.exists()) {
                        // FileProvider turns the cache file into a content URI, and
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
                        Uri uri = FileProvider.getUriForFile(shareImageHelper.context,
                                "meteor.test.and.grade.internet.connection.speed", file);
                        Intent intent = new Intent("android.intent.action.SEND");
                        intent.putExtra("android.intent.extra.EMAIL", "");
                        intent.putExtra("android.intent.extra.TEXT", shareImageHelper.context.getString(R.string.text_share));
                        intent.putExtra("android.intent.extra.SUBJECT", shareImageHelper.context.getString(R.string.subject_share));
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setData(uri);
                        intent.setType("image/*");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        // The chooser opens only if some activity can handle the send intent;
                        // otherwise nothing happens and the user sees no message.
                        if (intent.resolveActivity(shareImageHelper.context.getPackageManager()) != null) {
                            Context context = shareImageHelper.context;
                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser_title)));
                        }
                    }
                }
            } else {
                CommonHelpers.logMessage("ShareImage", "Share image has Width and Height = 0");
            }
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onResume() {
        // The MapManager is created before getMapAsync, so onMapReady always finds one set; the
        // fragment's own resume is forwarded first.
        super.onResume();
        this.mapFragment.onResume();
        this.mapManager = new MapManager(this);
        this.mapFragment.getMapAsync(this);
    }

    @Override
    public void onStop() {
        // The manager is dropped after the fragment stops, and the next onResume builds a new one.
        this.mapFragment.onStop();
        this.mapManager = null;
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mapManager.setMap(googleMap);

        MapManager mapManager = this.mapManager;
        MapStyleOptions mapStyle = MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_json);
        GoogleMap map = mapManager.map;
        if (map != null) {
            try {
                map.setMapStyle(mapStyle);
            } catch (Exception e) {
                CommonHelpers.logError("GoogleMapManager", e);
            }
        }

        map = this.mapManager.map;
        boolean valid = false;
        if (map != null) {
            map.getUiSettings().setScrollGesturesEnabled(false);
        }

        map = this.mapManager.map;
        if (map != null) {
            map.getUiSettings().setZoomGesturesEnabled(false);
        }

        mapManager = this.mapManager;
        map = mapManager.map;
        if (map != null) {
            map.getUiSettings().setMapToolbarEnabled(false);
            mapManager.map.getUiSettings().setAllGesturesEnabled(false);
        }

        map = this.mapManager.map;
        if (map != null) {
            map.getUiSettings().setAllGesturesEnabled(false);
        }

        this.mapManager.addMarker(this.speedTestResult);
        this.mapManager.animateToZoom(this.speedTestResult, 500);
        SpeedTestResult result = this.speedTestResult;
        // The location counts only when both coordinates are non-zero, so a single zero also hides
        // the map: (0.0, 12.5) hides it, (48.2, 16.4) keeps it.
        if (result.latitude != 0.0D && result.longitude != 0.0D) {
            valid = true;
        }

        if (!valid) {
            View mapView = this.mapFragment.getView();
            if (mapView != null) {
                mapView.setVisibility(View.GONE);
            }
        }
    }

}
