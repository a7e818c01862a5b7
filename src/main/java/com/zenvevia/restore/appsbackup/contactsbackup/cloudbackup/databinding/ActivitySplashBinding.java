/*
 * Holds typed references to the activity_splash layout: the root ConstraintLayout, a required
 * start button and an optional privacy text view. inflate builds the layout and passes it to bind.
 * bind fails only when the start button is absent, and leaves the privacy view null when that view
 * is missing.
 */
package com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zenvevia.restore.appsbackup.contactsbackup.cloudbackup.R;

public final class ActivitySplashBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnStart;

    /**
     * May be null because bind does not require this view, so callers must check it before use.
     */
    @Nullable
    public final TextView tvPrivacy;

    private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnStart,
            @Nullable TextView tvPrivacy) {
        this.rootView = rootView;
        this.btnStart = btnStart;
        this.tvPrivacy = tvPrivacy;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the caller must attach the root itself, and the root's own layout params
        // are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added afterwards, so parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySplashBinding bind(@NonNull View rootView) {
        int id;
        // A missing btn_start breaks out of the block with id still set to it, and the exception
        // after the block names that view.
        missingId: {
            id = R.id.btn_start;
            Button btnStart = rootView.findViewById(id);
            if (btnStart == null) {
                break missingId;
            }

            // This lookup has no check, so a missing tv_privacy leaves the field null instead of
            // throwing.
            TextView tvPrivacy = rootView.findViewById(R.id.tv_privacy);

            // The cast requires the layout root to be a ConstraintLayout.
            return new ActivitySplashBinding((ConstraintLayout) rootView, btnStart, tvPrivacy);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
