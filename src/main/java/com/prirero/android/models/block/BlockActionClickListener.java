/*
 * Runs the script behind a clicked action through the shared script executor. When built from a
 * BlockAction, it takes the clicked view's listener off for the run, copies the action's params
 * and loads the script source by path. On success it merges a returned icon URL or label into that
 * BlockAction before telling the OnResult listener. When built from a bare AppScriptInfo, it runs
 * the script and ignores the outcome. Results are reported only when both a listener and a
 * BlockInfo were given.
 */
package com.prirero.android.models.block;

import android.support.annotation.NonNull;
import android.view.View;

import com.google.common.base.Strings;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BlockActionClickListener implements View.OnClickListener {

    /**
     * Only one of mAppscriptAction and mBlockAction is ever set, because each constructor fills
     * just one of them.
     */
    private AppScriptInfo mAppscriptAction;
    private BlockAction mBlockAction;
    private BlockCreator.BlockViewHolder mViewHolder;
    private BlockInfo mBlockInfo;
    private OnResult mListener;

    /**
     * Built this way, there is no view holder, block info or listener, so nothing is reported
     * after the run.
     */
    public BlockActionClickListener(@NonNull final BlockAction action) {
        mBlockAction = action;
    }

    public BlockActionClickListener(@NonNull final AppScriptInfo action) {
        mAppscriptAction = action;
    }

    public BlockActionClickListener(@NonNull final BlockAction action, final BlockCreator.BlockViewHolder viewHolder, final BlockInfo blockInfo, final OnResult listener) {
        this(action);
        this.mViewHolder = viewHolder;
        this.mBlockInfo = blockInfo;
        this.mListener = listener;
    }

    @Override
    public void onClick(final View v) {
        // Assumes the BlockAction's AppScriptInfo is set. A BlockAction whose script path is null
        // or empty does nothing on click, because mAppscriptAction stays null for such a listener.
        if (mBlockAction != null && !Strings.isNullOrEmpty(mBlockAction.getAction().getJsPath())) {
            // Removing the listener ignores repeat clicks while the script runs. Success, error
            // and IOException each put it back and tell the result listener.
            v.setOnClickListener(null);
            final AsExecutor executor = AsExecutor.getInstance();
            try {
                // The params go into a fresh map, so the script gets its own copy of the entries
                // rather than the action's map.
                final Map<String, Object> params = new HashMap<>();
                if (mBlockAction.getAction().getParams() != null) {
                    params.putAll(mBlockAction.getAction().getParams());
                }
                // An IOException from the source lookup or the run is handled in the catch below.
                final String scriptSource = AppScripts.getInstance().getJsSourceCode(mBlockAction.getAction().getJsPath());
                executor.runScript(scriptSource, params, mBlockAction.getAction().getJsPath(), new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(final Object resultObj) {
                        // Inside the callback a plain this would mean the callback, so the outer
                        // listener is named to put it back on the view.
                        v.setOnClickListener(BlockActionClickListener.this);
                        try {
                            // Only a non-null icon URL or label in the result replaces the current
                            // value. No result, or one that cannot be converted to a BlockAction,
                            // leaves the action unchanged, and success is still reported.
                            final BlockAction newAction = ObjectMapperFactory.getObjectMapper().convertValue(resultObj, BlockAction.class);
                            if (newAction != null) {
                                mBlockAction.setIconUrl(newAction.getIconUrl() == null ? mBlockAction.getIconUrl() : newAction.getIconUrl());
                                mBlockAction.setLabel(newAction.getLabel() == null ? mBlockAction.getLabel() : newAction.getLabel());
                            }
                        } catch (final IllegalArgumentException ignored) {
                        }
                        // The view holder may be null here; only the listener and the block info
                        // are checked.
                        if (mListener != null && mBlockInfo != null) {
                            mListener.onSuccess(mViewHolder, mBlockAction, mBlockInfo);
                        }
                    }

                    @Override
                    public void onErrorResult(final Throwable error) {
                        v.setOnClickListener(BlockActionClickListener.this);
                        if (mListener != null && mBlockInfo != null) {
                            mListener.onError(error, mViewHolder, mBlockInfo);
                        }
                    }
                });
            } catch (final IOException e) {
                // Here this is the outer listener, because the catch sits outside the anonymous
                // callback.
                v.setOnClickListener(this);
                e.printStackTrace();
                if (mListener != null && mBlockInfo != null) {
                    mListener.onError(e, mViewHolder, mBlockInfo);
                }
            }
        } else if (mAppscriptAction != null) {
            // This path does not take the view's listener off, so each click starts another run.
            final AsExecutor executor = AsExecutor.getInstance();
            try {
                final Map<String, Object> params = new HashMap<>();
                if (mAppscriptAction.getParams() != null) {
                    params.putAll(mAppscriptAction.getParams());
                }
                final String scriptSource = AppScripts.getInstance().getJsSourceCode(mAppscriptAction.getJsPath());
                executor.runScript(scriptSource, params, mAppscriptAction.getJsPath(), new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(final Object resultObj) {

                    }

                    @Override
                    public void onErrorResult(final Throwable error) {

                    }
                });
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the outcome of a BlockAction script run. onSuccess gets the same BlockAction
     * instance, possibly carrying a new icon URL or label.
     */
    public interface OnResult {

        void onSuccess(final BlockCreator.BlockViewHolder viewHolder, final BlockAction blockAction, final BlockInfo blockInfo);

        void onError(final Throwable error, final BlockCreator.BlockViewHolder viewHolder, final BlockInfo blockInfo);

    }

}
