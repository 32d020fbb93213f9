/*
 * Builds confirm dialogs from one layout and style. createDialog sets the title, the message and
 * two buttons. The update variants only decide what goes in the title and the body. Each button
 * runs its listener, if any, and then dismisses, so a listener cannot keep the dialog open.
 * cancelable decides whether the back key or a touch outside closes it. The caller still has to
 * show the returned dialog.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixmefen.yuyinhongbaotools.R;

public class DialogFactory {

    /**
     * A dialog with a title, a message and two buttons; each button runs its listener, if any,
     * and closes the dialog.
     */
    public static Dialog createDialog(Context context, String title, String message, String cancelText,
                                      String confirmText, View.OnClickListener confirmListener,
                                      View.OnClickListener cancelListener, boolean cancelable) {
        final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.setCancelable(cancelable);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText(message);
        bindButton(dialog, R.id.dialog_cancel, cancelText, cancelListener);
        bindButton(dialog, R.id.dialog_ok, confirmText, confirmListener);
        return dialog;
    }

    /** The update prompt: the version with the title, and the update's text. */
    public static Dialog createUpdateDialog(Context context, String versionName, String title, String content,
                                            String cancelText, String confirmText,
                                            View.OnClickListener confirmListener,
                                            View.OnClickListener cancelListener, boolean cancelable) {
        // The version is appended straight after the title with no separator, so the title "New
        // version " and "1.2" give "New version 1.2".
        return createDialog(context, title + versionName, content, cancelText, confirmText,
                confirmListener, cancelListener, cancelable);
    }

    /** The update prompt of the WeChat channel: the version and its memo. */
    public static Dialog createWeichatDialog(Context context, String versionName, String memo,
                                             String cancelText, String confirmText,
                                             View.OnClickListener confirmListener,
                                             View.OnClickListener cancelListener, boolean cancelable) {
        // Here the version alone is the title and the memo is the message.
        return createDialog(context, versionName, memo, cancelText, confirmText,
                confirmListener, cancelListener, cancelable);
    }

    private static void bindButton(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
        TextView button = dialog.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss; with a null listener the button only closes
                // the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }
}
