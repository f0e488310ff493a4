/*
 * Sends a proof of delivery as a coroutine body. It may first get a signature string on the
 * default dispatcher, then runs an upload of three texts, that signature, an optional point and a
 * copy of the photo list on the IO dispatcher, and on success closes the activity with RESULT_OK.
 * Inputs sit in loosely typed fields. create copies them into a fresh instance, invoke starts that
 * instance, and label tells invokeSuspend whether this is the first entry or the resumption after
 * the upload ends.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.app.Activity
import android.widget.Button
import de.garlavia.app.PodActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Submits the proof of delivery from PodActivity; the grid-cell loaders that shared this class are in src/outside CellLoadCoroutine.kt. */
internal class PodSubmitCoroutine2 : SuspendLambda, Function2<CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Each argument goes into the field whose name covers its role, and variant is fixed at 3.
     * Because every when on variant has only an else branch, its value never changes which path
     * runs.
     */
    constructor(activity: PodActivity, service: ApiClient, text1: String, text2: String, text3: String, point: GeoPoint?, button: Button, completion: Continuation<Any?>?) : super(2, completion) {
        this.variant = 3
        this.activityOrList = activity
        this.serviceOrIterator = service
        this.listOrText = text1
        this.fileOrText = text2
        this.iteratorOrText = text3
        this.scopeOrValue = point
        this.contextOrButton = button
    }

    private val variant: Int

    private var contextOrButton: Any?

    private var listOrText: Any?

    private var activityOrList: Any? = null

    private var fileOrText: Any? = null

    private var iteratorOrText: Any? = null

    private var serviceOrIterator: Any? = null

    private var scopeOrValue: Any? = null

    /**
     * A value of 0 means the work has not started. A value of 1 means submitProof was launched, so
     * the next call is a resumption.
     */
    private var label = 0

    /**
     * value (the scope) is ignored, and the new instance is bound to completion.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (variant) {
            else -> PodSubmitCoroutine2(
                activityOrList as PodActivity,
                serviceOrIterator as ApiClient,
                listOrText as String,
                fileOrText as String,
                iteratorOrText as String,
                scopeOrValue as GeoPoint?,
                contextOrButton as Button,
                completion as Continuation<Any?>
            )
        } as PodSubmitCoroutine2
    }

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as PodSubmitCoroutine2).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        if (label != 0) {
            // Resumed by the finished work started below
            return result.getOrThrow()
        }
        // Rethrows a failure handed in before starting.
        result.getOrThrow()
        label = 1
        val work: suspend () -> Any? = when (variant) {
            else -> suspend { submitProof() }
        }
        // The work resumes this continuation once it completes after a suspension
        return work.startCoroutineUninterceptedOrReturn(this)
    }

    private suspend fun submitProof(): Any? {
        val button = contextOrButton as Button
        val activity = activityOrList as PodActivity
        try {
            var signature: String? = null
            // The signature is fetched only when showHint is false. Otherwise null is passed to
            // the upload.
            if (!activity.signaturePad.showHint) {
                signature = withContext(
                    Dispatchers.Default,
                    PodSignatureCoroutine(activity, null, 1) as suspend CoroutineScope.() -> String
                )
            }
            // toList takes a snapshot, so photos added or removed during the upload do not change
            // what is sent.
            val attachments = activity.photos.toList()
            withContext(
                Dispatchers.IO,
                PodUploadCoroutine(
                    serviceOrIterator as ApiClient,
                    listOrText as String,
                    fileOrText as String,
                    iteratorOrText as String,
                    signature,
                    scopeOrValue as GeoPoint?,
                    attachments,
                    null
                ) as suspend CoroutineScope.() -> Any?
            )
            // Runs only if both withContext calls returned without throwing.
            activity.showToast("✅ ${Strings.text("Abgeliefert – Nachweis ist bei der Spedition")}")
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        } catch (e: Exception) {
            // Any Exception from the signature step or the upload lands here and leaves the
            // activity open. Without a message, the fixed fallback text is shown.
            val s1 = e.message ?: Strings.text("Senden fehlgeschlagen – bitte nochmal versuchen")
            activity.showToast(s1)
            // Lets the user tap again, with the button's text set to the submit label.
            button.isEnabled = true
            button.text = "✅ ${Strings.text("Abliefern & an Spedition senden")}"
        }
        return Unit
    }
}
