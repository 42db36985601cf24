/*
 * Copies the two views of VideoCommentsDialog's comment layout into its fields, and clears them
 * again on unbind; ButterKnife.bind on the dialog runs bind.
 */
package com.telvibex.tmt.sweetAlert;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class VideoCommentsDialog$$ViewBinder<T extends VideoCommentsDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // failure; castView then checks the view's type.
    view = (View) finder.findRequiredView(source, R.id.video_comments_content, "field 'mContent'");
    target.mContent = (EditText) finder.castView(view, R.id.video_comments_content, "field 'mContent'");
    view = (View) finder.findRequiredView(source, R.id.video_comments_send_btn, "field 'mSendButton'");
    target.mSendButton = (ImageView) finder.castView(view, R.id.video_comments_send_btn, "field 'mSendButton'");
  }

  @Override
  public void unbind(T target) {
    target.mContent = null;
    target.mSendButton = null;
  }
}
