/*
 * Static helpers used by the UI for screen measurements, opening other apps through intents,
 * showing snackbars, and switching a ProgressActivity between loading, content, empty and error
 * states. Sizes and strings come from the app-wide context supplied by AppProvider. Before
 * touching a ProgressActivity, each state helper checks that the hosting BaseActivity still exists
 * and is not finishing. openFile and openFolder log failures instead of throwing them to the
 * caller.
 */
package garvevex.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.malinskiy.materialicons.IconDrawable;
import com.malinskiy.materialicons.Iconify;
import com.marstranslation.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import garvevex.common.api.error.MtException;

public class Util {

    /**
     * Resolves the theme's actionBarSize attribute to pixels. If the attribute does not resolve or
     * any step throws, it falls back to 56dp converted by dpToPx.
     */
    public static int getActionBarHeight() {
        try {
            TypedValue tv = new TypedValue();

            if (AppProvider.getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                return TypedValue.complexToDimensionPixelSize(tv.data, AppProvider.getContext().getResources().getDisplayMetrics());
            }

        } catch (Exception ex) {
        }

        return dpToPx(56);
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 56dp
     * at density 1.33 gives 74.48, plus 0.5 is 74.98, which becomes 74. At density 2.75 it gives
     * 154.5, which becomes 154.
     */
    public static int dpToPx(float dp) {
        float density = AppProvider.getContext().getResources().getDisplayMetrics().density;
        return (int) ((dp) * density + 0.5);
    }

    private static String toFileUri(String uri) {
        if (uri.contains(".")) {
            String ext = uri.substring(uri.lastIndexOf("."));
            uri = uri.replace(ext, ext.toLowerCase());
        }
        return Uri.fromFile(new File(uri)).toString();
    }

    public static void openFile(Context context, String url) {
        try {
            File file = new File(url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Resolve the MIME type from the file extension so Android can pick an app to open the file

            String extension = MimeTypeMap.getFileExtensionFromUrl(toFileUri(url));
            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            // An extension that MimeTypeMap does not know still gets a wildcard type, so the
            // chooser can offer any viewer instead of failing.
            if (mimetype == null)
                mimetype = "*/*"; //any

            intent.setDataAndType(Uri.fromFile(file), mimetype);
            // This flag is needed because the context may not be an Activity, for example the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Only a missing handler app is reported to the user. Every failure, including that
            // one, is logged.
            if (e instanceof ActivityNotFoundException) {
                Toast.makeText(context, R.string.no_software, Toast.LENGTH_SHORT).show();
            }
            LogUtil.logException(e);
        }
    }


    static String[] palette = {"8D3A61", "00578A", "D5A253", "301F0D", "298F00", "936A4A", "C55186", "B85750", "8DB87C", "0588BC", "FFAB35"};
    static int paletteIndex = 0;


    public static void showRetrySnackbar(View layout, String text, View.OnClickListener listener) {
        showRetrySnackbarWithDuration(layout, text, listener, Snackbar.LENGTH_SHORT);
    }

    public static void showRetrySnackbarWithDuration(View layout, String text, View.OnClickListener listener, int duration) {
        showSnackbar(layout, text, AppProvider.getString2(R.string.retry), listener, duration);
    }

    public static void showSnackbar(View layout, String text, String actionText, View.OnClickListener listener, int duration) {
        Snackbar snackbar = Snackbar.make(layout, text, duration);

        // Without a listener no action button is added, and actionText is ignored.
        if(listener != null){
            snackbar.setAction(actionText, listener);
        }
        snackbar.show();
    }

    public static void sendMail(String emailAddress, Context context) {
        Intent actionSendIntent = new Intent(android.content.Intent.ACTION_SEND);

        String subject = "Subject";
        String message = "Text";

        actionSendIntent.setType("plain/text");
        actionSendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"to@email.com"});
        actionSendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        actionSendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        context.startActivity(Intent.createChooser(actionSendIntent, "Send mail..."));
    }

    public static void showEmptyState(ProgressActivity progressActivity) {
        // The cast requires the context to be a BaseActivity. The empty id list means that no
        // extra views are hidden.
        if(progressActivity.getContext() != null && !((BaseActivity) progressActivity.getContext()).isFinishing()){
            IconDrawable iconDrawable = new IconDrawable(AppProvider.getContext(), Iconify.IconValue.zmdi_mood_bad)
                    .colorRes(android.R.color.tertiary_text_dark);
            ArrayList<Integer> ids = new ArrayList<>();
            progressActivity.showEmpty(iconDrawable,
                    AppProvider.getContext().getString(R.string.progress_activity_empty),
                    AppProvider.getContext().getString(R.string.progress_activity_empty_desc),
                    ids
            );
        }
    }

    public static void showErrorDisplay(ProgressActivity progressActivity, List<Integer> idsHiddenDuringProgress, ErrorDisplay errorDisplay) {
        // A null id list is replaced with an empty one. When the progress view is gone or its
        // activity is finishing, the error is silently dropped.
        if(idsHiddenDuringProgress == null) idsHiddenDuringProgress = new ArrayList<>();
        if(progressActivity != null && progressActivity.getContext() != null && !((BaseActivity) progressActivity.getContext()).isFinishing()){
            progressActivity.showError(errorDisplay.icon,
                    errorDisplay.title,
                    errorDisplay.message,
                    errorDisplay.buttonText,
                    errorDisplay.buttonListener,
                    idsHiddenDuringProgress
            );
        }
    }

    public static void showException(ProgressActivity progressActivity, MtException e, ErrorDisplay.OnCanRefreshListener onCanRefreshListener, BaseActivity baseActivity) {
        // This only checks baseActivity. showErrorDisplay repeats the checks against the progress
        // view's own context.
        if(baseActivity != null && !baseActivity.isFinishing()){
            Util.showErrorDisplay(progressActivity, new ArrayList<Integer>(), ErrorDisplay.fromException(e, onCanRefreshListener, baseActivity));
        }
    }

    public static void openFolder(Context context, String url) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_GET_CONTENT);
            // The chooser is pointed at the directory that contains the file. If the path has no
            // parent, Uri.fromFile throws, and the exception is caught and logged below.
            Uri selectedUri = Uri.fromFile(new File(url).getParentFile());

            sendIntent.setDataAndType(selectedUri, "file/*");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public static void resetProgress(ProgressActivity progressActivity) {
        if(progressActivity.getContext() != null && !((BaseActivity) progressActivity.getContext()).isFinishing()){
            List<Integer> ids = new ArrayList<>();
            // An empty list means that no extra views are hidden while loading is shown.
            progressActivity.showLoading(ids);
        }
    }

    public static void showContent(ProgressActivity progressActivity) {
        // The same guard as the other state helpers, so that content is never shown on a finishing
        // activity.
        if(progressActivity.getContext() != null && !((BaseActivity) progressActivity.getContext()).isFinishing()){
            progressActivity.showContent();
        }
    }
}
