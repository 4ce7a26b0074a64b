/*
 * Lets only the newest job per scope and tag stay registered. launchedIn records the scope a job
 * starts in. registerJob files the job under that scope and tag, cancels the job it displaces and
 * drops its own entry when it completes; both maps are guarded by the lock of registeredJobs.
 * retryWithTimeUp turns Failure results into errors for retryWhen, and turns the final error back
 * into a Failure.
 */
package com.dortemex.squirrelsleep.core.ext

import com.dortemex.squirrelsleep.base.BaseResponseResult
import com.dortemex.squirrelsleep.home.viewmodel.retryWithTimeUpPredicate
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.retryWhen
import java.util.WeakHashMap

/**
 * Tag under which registerJob keeps a job when the caller names none.
 */
const val DEFAULT_JOB_TAG = "default"

/**
 * Running jobs by the scope that launched them (a view model's, say) and tag.
 */
private val registeredJobs = WeakHashMap<Job, MutableMap<String, Job>>()

/**
 * The scope each job was launched in, as launchedIn recorded it: a job that has already finished
 * (one that ran to its end before registerJob was called on it) no longer names its parent.
 */
private val launchScopes = WeakHashMap<Job, Job>()

/** Records scopeJob as the scope this job was launched in, for registerJob. Returns this job. */
fun Job.launchedIn(scopeJob: Job?): Job {
    // Called before registerJob, so that a job which has already finished, and so has no parent,
    // is still filed under its scope; a null scope records nothing.
    if (scopeJob != null) synchronized(registeredJobs) { launchScopes[this] = scopeJob }
    return this
}

/**
 * Keeps this job as the one running under tag in the scope that launched it: a job registered
 * earlier under the same tag in that scope and still running is cancelled, so a repeated request
 * replaces the last one instead of running beside it, also when this one has already finished.
 * Jobs of other scopes are not touched. Returns this job.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun Job.registerJob(tag: String = DEFAULT_JOB_TAG): Job {
    // Scope lookup order is the live parent, then the scope launchedIn recorded, then the job
    // itself, so an unknown finished job forms a scope of its own.
    val scopeJob = parent ?: synchronized(registeredJobs) { launchScopes[this] } ?: this
    val previous = synchronized(registeredJobs) {
        registeredJobs.getOrPut(scopeJob) { mutableMapOf() }.put(tag, this)
    }
    // put returns the job that held the tag, so registering the same job twice cancels nothing.
    if (previous != null && previous !== this) previous.cancel()
    // Runs at once when the job is already complete; the identity check leaves the entry alone
    // when a newer job has taken the tag.
    invokeOnCompletion {
        synchronized(registeredJobs) {
            val jobs = registeredJobs[scopeJob] ?: return@synchronized
            if (jobs[tag] === this) jobs.remove(tag)
        }
    }
    return this
}

/**
 * Tries the request again when it fails: a Failure result, or an error the flow throws, is shown
 * to the collector as a Failure and the flow is collected again after a wait that doubles each
 * time (3 s, 6 s), at most maxTimes more times; retryWithTimeUpPredicate decides. Cancellation
 * is never retried. When no try is left the last failure reaches the collector as a Failure.
 */
fun <T> Flow<BaseResponseResult<T>>.retryWithTimeUp(
    maxTimes: Int = 2,
    delayDurationMillis: Long = 3000L,
    exponentialBackoffMaxDelayMillis: Long = 60000L
): Flow<BaseResponseResult<T>> =
    onEach {
        // onEach throws before emitting, so a Failure never reaches the collector from here and
        // becomes the cause retryWhen sees.
        if (it is BaseResponseResult.Failure) throw it.value as Throwable
    }.retryWhen { cause, attempt ->
        retryWithTimeUpPredicate(
            maxTimes, delayDurationMillis, exponentialBackoffMaxDelayMillis, this, cause, attempt
        )
    }.catch {
        // Reached only once retryWhen rethrows; the last error becomes a Failure value and
        // collection ends normally.
        emit(BaseResponseResult.Failure(it))
    }
