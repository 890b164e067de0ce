package app.privacy.dialog;

/**
 * Answers of the privacy consent dialog: the two buttons and the two policy links.
 */
public interface PrivacyDialogListener {
    void onAgree();

    void onDisagree();

    void onUserAgreementClick();

    void onPrivacyPolicyClick();
}
