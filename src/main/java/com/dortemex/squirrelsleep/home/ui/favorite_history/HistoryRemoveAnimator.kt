/*
 * Queues the holders RecyclerView asks to remove or move, then plays them all when
 * runPendingAnimations is called. Removed rows slide left with a view TranslateAnimation. Moved
 * rows are first offset to their old vertical position and then animated back to zero
 * translationY. Four lists hold the shared state: the pending lists are filled by animateRemove
 * and animateMove and emptied by runPendingAnimations, and the active lists hold holders while
 * their animation plays. Each animation end dispatches its own finished callback, and the last one
 * to end also calls dispatchAnimationsFinished.
 */
package com.dortemex.squirrelsleep.home.ui.favorite_history

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.LogUtils
import com.dortemex.squirrelsleep.core.ext.dp

/**
 * Item animator that animates only removals (slide out to the left) and moves (slide back
 * vertically). Adds and changes are reported finished at once and return false, so RecyclerView
 * applies them without animation and can recycle their holders.
 */
class HistoryRemoveAnimator : SimpleItemAnimator() {
    /**
     * Filled by animateRemove and emptied by runPendingAnimations.
     */
    var pendingRemovals: MutableList<RecyclerView.ViewHolder> = ArrayList()
    /**
     * Holds each holder whose slide-out is playing, until its onAnimationEnd removes it.
     */
    var removeAnimations: MutableList<RecyclerView.ViewHolder> = ArrayList()
    var pendingMoves: MutableList<RecyclerView.ViewHolder> = ArrayList()
    var moveAnimations: MutableList<RecyclerView.ViewHolder> = ArrayList()
    override fun animateRemove(holder: RecyclerView.ViewHolder?): Boolean {
        pendingRemovals.add(holder!!)
        // Returning true makes RecyclerView call runPendingAnimations later, which starts the
        // queued removal.
        return true
    }

    override fun animateAdd(holder: RecyclerView.ViewHolder?): Boolean {
        dispatchAddFinished(holder)
        return false
    }

    override fun animateMove(
        holder: RecyclerView.ViewHolder,
        fromX: Int,
        fromY: Int,
        toX: Int,
        toY: Int
    ): Boolean {
        // Only vertical movement is animated. For example, a row moving from fromY 300 to toY 200
        // gets translationY 100, so after layout it still shows at its old spot until
        // runMoveAnimation brings the offset to 0.
        holder.itemView.translationY = (fromY - toY).toFloat()
        pendingMoves.add(holder)
        return true
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder?,
        newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ): Boolean {
        // Adds and changes return false, so they finish immediately. The new holder is reported
        // separately only when it differs from the old one, so one holder is never dispatched
        // twice.
        dispatchChangeFinished(oldHolder, true)
        if (newHolder != null && newHolder !== oldHolder) dispatchChangeFinished(newHolder, false)
        return false
    }

    override fun endAnimations() {

    }

    override fun isRunning(): Boolean {
        // Stays true while any holder is queued or animating. The end listeners use this to decide
        // when to send dispatchAnimationsFinished.
        return pendingRemovals.isNotEmpty() || removeAnimations.isNotEmpty()
                || pendingMoves.isNotEmpty() || moveAnimations.isNotEmpty()
    }

    override fun runPendingAnimations() {
        // Removals are started before moves in the same pass, but both run 150 ms in parallel, so
        // moves do not wait for removals.
        if (pendingRemovals.isNotEmpty()){
            for (holder in pendingRemovals){
                runRemoveAnimation(holder)
            }
            pendingRemovals.clear()
        }
        if (pendingMoves.isNotEmpty()){
            for (holder in pendingMoves){
                runMoveAnimation(holder)
            }
            pendingMoves.clear()
        }

    }

    /**
     * 执行删除动画的方法
     */
    private fun runRemoveAnimation(holder: RecyclerView.ViewHolder) {
        //将ViewHolder加入到删除动画的队列中
        removeAnimations.add(holder)
        // Slides the row from 0 to -375 dp horizontally. A view Animation only changes drawing,
        // not the view's translation properties.
        val removeAnimator = TranslateAnimation(0f.dp, (-375f).dp, 0f, 0f).apply {
            duration = 150
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    dispatchRemoveStarting(holder)
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The holder is removed before isRunning is checked, so a finished holder no
                    // longer keeps the animator counted as running.
                    removeAnimations.remove(holder)
                    dispatchRemoveFinished(holder)
                    if (!isRunning) {
                        dispatchAnimationsFinished()
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
        }
        holder.itemView.startAnimation(removeAnimator)


    }

    /**
     * 执行移动动画
     */
    private fun runMoveAnimation(holder: RecyclerView.ViewHolder) {
        moveAnimations.add(holder)
        LogUtils.e(holder.itemView.translationY)
        // Starts from the offset set in animateMove and ends at 0, which is the row's new layout
        // position.
        val animator = ObjectAnimator.ofFloat(
            holder.itemView, "translationY",
            holder.itemView.translationY, 0f

        ).apply {
            duration = 150
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The move-finished callback is sent before the holder leaves moveAnimations,
                    // and the isRunning check comes after it leaves.
                    dispatchMoveFinished(holder)
                    moveAnimations.remove(holder)
                    if (!isRunning) {
                        dispatchAnimationsFinished()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                    dispatchMoveStarting(holder)
                }

            })
        }
        animator.start()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {

    }
}
