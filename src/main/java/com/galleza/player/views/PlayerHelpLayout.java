/*
 * Shows the player's help overlay in two modes: an info page on request, and a two-page guide that
 * appears only once, tracked in preferences. The base constructor calls initViews, which finds the
 * three pages, hides them and wires taps on the close button, the info page and guide page two to
 * the shared hide handler, while a tap on page one moves on to page two.
 */
package com.galleza.player.views;

import android.view.View;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;

public final class PlayerHelpLayout extends PlayerHelpLayoutBase {
    private View mInfo;
    private View mGuide1;
    private View mGuide2;

    public PlayerHelpLayout(VideoPlayerActivity activity) {
        super(activity);
    }

    @Override
    public final void showInfo() {
        // Both guide pages are hidden first, so only the info page shows even if the guide was
        // open.
        mGuide1.setVisibility(View.GONE);
        mGuide2.setVisibility(View.GONE);
        mInfo.setVisibility(View.VISIBLE);
        mHelpLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void showGuide() {
        boolean guideShown = PreferenceHelper.Settings.getPlayerGuideShown();
        if (!guideShown) {
            mGuide1.setVisibility(View.VISIBLE);
            mHelpLayout.setVisibility(View.VISIBLE);
            // The flag is saved as soon as page one appears, so closing the guide early still
            // counts as seen.
            PreferenceHelper.Settings.setPlayerGuideShown();
        }
    }

    /**
     * Runs from the superclass constructor, before this class's field initializers; these fields
     * have none, so the values set here survive.
     */
    @Override
    protected void initViews() {
        mHelpLayout = activity.findViewById(R.id.player_help_layout);

        View help_close = activity.findViewById(R.id.player_help_close);
        help_close.setOnClickListener(onHideClicked);

        mInfo = mHelpLayout.findViewById(R.id.player_help_info_layout);
        mInfo.setVisibility(View.GONE);
        mInfo.setOnClickListener(onHideClicked);

        mGuide1 = mHelpLayout.findViewById(R.id.player_help_guide1_layout);
        mGuide1.setVisibility(View.GONE);
        mGuide1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mGuide1.setVisibility(View.GONE);
                mGuide2.setVisibility(View.VISIBLE);
            }
        });

        mGuide2 = mHelpLayout.findViewById(R.id.player_help_guide2_layout);
        mGuide2.setVisibility(View.GONE);
        mGuide2.setOnClickListener(onHideClicked);
    }
}
