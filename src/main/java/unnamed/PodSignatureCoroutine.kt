/*
 * Runs as a coroutine body. create clones the lambda with a new continuation, invoke builds that
 * clone and starts its body at once, and invokeSuspend never suspends, so its value is returned
 * directly. The body renders the pad as it currently looks, strokes included, into an offscreen
 * bitmap of the pad's size and encodes that as a PNG.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import de.garlavia.app.PodActivity
import java.io.ByteArrayOutputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/** Draws PodActivity's signature pad into a PNG and gives it as Base64 without line breaks. */
internal class PodSignatureCoroutine(private val activity: PodActivity, completion: Continuation<Any?>?, private val variant: Int) :
    SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PodSignatureCoroutine(activity, completion as Continuation<Any?>, variant)

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? =
        (create(p1, p2) as PodSignatureCoroutine).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // getOrThrow rethrows any failure handed in on resume before drawing begins.
        result.getOrThrow()
        val pad = activity.signaturePad
        // Uses the pad's laid-out size. createBitmap throws when the width or height is zero, as
        // before the pad has been measured.
        val bitmap = Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888)
        pad.draw(Canvas(bitmap))
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
