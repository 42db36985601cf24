/*
 * Connects VIPHelpActivity's nine annotated fields to the views in its layout. bind finds each
 * required id in the source, casts it to the field's declared type and assigns it, and unbind sets
 * all nine back to null. No listeners are attached here; VIPHelpActivity sets the grid's item
 * click itself in initView.
 */
package com.telvibex.tmt.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.technow.tmt.R;

public class VIPHelpActivity$$ViewBinder<T extends VIPHelpActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is missing from the bound
    // layout. Every one of these ids must therefore exist in activity_vip_help, which is the
    // layout set before binding.
    view = finder.findRequiredView(source, R.id.vip_back, "field 'mImageBack'");
    target.mImageBack = finder.castView(view, R.id.vip_back, "field 'mImageBack'");
    view = finder.findRequiredView(source, R.id.vip_help_head, "field 'vip_help_head'");
    target.vip_help_head = finder.castView(view, R.id.vip_help_head, "field 'vip_help_head'");
    view = finder.findRequiredView(source, R.id.vip_head, "field 'vip_head'");
    target.vip_head = finder.castView(view, R.id.vip_head, "field 'vip_head'");
    view = finder.findRequiredView(source, R.id.vip_rank, "field 'vip_rank'");
    target.vip_rank = finder.castView(view, R.id.vip_rank, "field 'vip_rank'");
    view = finder.findRequiredView(source, R.id.vip_privileges_grid, "field 'vip_privileges_grid'");
    target.vip_privileges_grid = finder.castView(view, R.id.vip_privileges_grid, "field 'vip_privileges_grid'");
    view = finder.findRequiredView(source, R.id.vip_name, "field 'vip_name'");
    target.vip_name = finder.castView(view, R.id.vip_name, "field 'vip_name'");
    view = finder.findRequiredView(source, R.id.vip_rank_name, "field 'vip_rank_name'");
    target.vip_rank_name = finder.castView(view, R.id.vip_rank_name, "field 'vip_rank_name'");
    view = finder.findRequiredView(source, R.id.vip_desc, "field 'vip_desc'");
    target.vip_desc = finder.castView(view, R.id.vip_desc, "field 'vip_desc'");
    view = finder.findRequiredView(source, R.id.vip_desc_title, "field 'vip_desc_title'");
    target.vip_desc_title = finder.castView(view, R.id.vip_desc_title, "field 'vip_desc_title'");
  }

  /**
   * Clears the references so the activity no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mImageBack = null;
    target.vip_help_head = null;
    target.vip_head = null;
    target.vip_rank = null;
    target.vip_privileges_grid = null;
    target.vip_name = null;
    target.vip_rank_name = null;
    target.vip_desc = null;
    target.vip_desc_title = null;
  }
}
