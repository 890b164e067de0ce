package app.privacy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ixridex.hw.R;

/**
 * The privacy consent shown at first start. It cannot be cancelled: the user agrees or
 * disagrees; the two links open the user agreement and the privacy policy. One dialog at a time.
 */
public class PrivacyDialog {
    private static Dialog dialog;

    /**
     * Shows the dialog (or the one already showing) and returns it.
     */
    public static Dialog show(Activity activity, String appName, final PrivacyDialogListener listener) {
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        }
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_privacy);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.tv_privacy_title)).setText(appName + "隐私保护提示");
        ((TextView) dialog.findViewById(R.id.tv_privacy_content)).setText("欢迎使用" + appName
                + "！请您在使用前仔细阅读《用户协议》和《隐私政策》，了解我们如何收集、使用和保护您的个人信息。同意后即可开始使用。");
        dialog.findViewById(R.id.tv_privacy_user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserAgreementClick();
            }
        });
        dialog.findViewById(R.id.tv_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPrivacyPolicyClick();
            }
        });
        dialog.findViewById(R.id.tv_privacy_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDisagree();
            }
        });
        dialog.findViewById(R.id.tv_privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAgree();
            }
        });
        dialog.show();
        return dialog;
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
