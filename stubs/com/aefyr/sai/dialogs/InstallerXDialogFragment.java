// Stand-in for the SAI split-APK installer's InstallerXDialogFragment (com.aefyr.sai): a plain dialog
// that, once the user agrees, hands the APK(s) of one file (a single .apk, or every .apk inside an
// .xapk / .apks archive) to the system installer in one PackageInstaller session; the system asks
// the user to confirm and installs them together.
package com.aefyr.sai.dialogs;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class InstallerXDialogFragment extends DialogFragment {

    private static final String TAG = "InstallerXDialog";
    private static final String ARG_PATH = "apk_source_path";
    private static final String ACTION_STATUS = "com.aefyr.sai.INSTALL_STATUS";

    public static InstallerXDialogFragment newInstance(String path) {
        InstallerXDialogFragment fragment = new InstallerXDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String path = getArguments() == null ? null : getArguments().getString(ARG_PATH);
        final Context appContext = requireContext().getApplicationContext();
        return new AlertDialog.Builder(requireContext())
                .setTitle(path == null ? "" : new File(path).getName())
                .setMessage(path)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install(appContext, path);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static void install(final Context context, final String path) {
        if (path == null || !new File(path).isFile()) {
            Log.w(TAG, "no such file: " + path);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    commitSession(context, new File(path));
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "install failed: " + path, e);
                }
            }
        }, TAG).start();
    }

    private static void commitSession(Context context, File file) throws IOException {
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int sessionId = installer.createSession(
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        PackageInstaller.Session session = installer.openSession(sessionId);
        try {
            int written = 0;
            if (file.getName().toLowerCase().endsWith(".apk")) {
                write(session, "base.apk", new FileInputStream(file), file.length());
                written++;
            } else {
                ZipFile zip = new ZipFile(file);
                try {
                    Enumeration<? extends ZipEntry> entries = zip.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        String name = entry.getName();
                        if (!entry.isDirectory() && name.toLowerCase().endsWith(".apk")) {
                            write(session, new File(name).getName(), zip.getInputStream(entry), entry.getSize());
                            written++;
                        }
                    }
                } finally {
                    zip.close();
                }
            }
            if (written == 0) {
                session.abandon();
                Log.w(TAG, "no APK in " + file);
                return;
            }
            registerStatusReceiver(context);
            Intent status = new Intent(ACTION_STATUS).setPackage(context.getPackageName());
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            session.commit(PendingIntent.getBroadcast(context, sessionId, status, flags).getIntentSender());
        } catch (IOException | RuntimeException e) {
            session.abandon();
            throw e;
        } finally {
            session.close();
        }
    }

    private static void write(PackageInstaller.Session session, String name, InputStream in, long size)
            throws IOException {
        try {
            OutputStream out = session.openWrite(name, 0, size);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static boolean receiverRegistered;

    /** Starts the system's confirmation screen when it asks for one, and tells the outcome. */
    private static synchronized void registerStatusReceiver(Context context) {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                    Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    if (confirm != null) {
                        ctx.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                } else if (status != PackageInstaller.STATUS_SUCCESS) {
                    String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);
                    Log.w(TAG, "install status " + status + ": " + message);
                    if (message != null) {
                        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }, new IntentFilter(ACTION_STATUS));
    }
}
