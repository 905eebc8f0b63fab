/*
 * Application subclass that starts ACRA crash reporting when the process starts, so that
 * MainActivity can hand caught exceptions to ACRA's error reporter.
 */
package ru.evlalia.phoneinternationalizer;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Crash reports ask the user through a dialog before sending. Each one is sent as JSON by HTTP PUT
 * with basic authentication to the configured form URI.
 */
@ReportsCrashes(formKey = "",
        mode = ReportingInteractionMode.DIALOG,
        resDialogText = R.string.crash_dialog_text,
        resToastText = R.string.crash_toast_text,
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        formUri = "https://crashreports.example:5984/acra-phoneinternationalizer/_design/acra-storage/_update/report",
        reportType = HttpSender.Type.JSON,
        formUriBasicAuthLogin = "REPORT_LOGIN",
        formUriBasicAuthPassword = "REPORT_PASSWORD",
        httpMethod = HttpSender.Method.PUT)
public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }
}
