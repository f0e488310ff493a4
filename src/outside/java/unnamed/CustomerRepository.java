/*
 * Packs many unrelated roles into one class: the final int kind picks the role, and the untyped
 * value field holds the object that role works on. Each constructor sets both fields. Most methods
 * cast value to the type their role expects, so calling a method that does not fit the instance's
 * kind fails with a ClassCastException. The roles include building instances by reflection,
 * forwarding work-item state changes and retry checks to a queue's next listener, and a read-only
 * view of a platform ContentInfo. Others wrap camera sessions and devices by API level, POST a
 * gzip-compressed batch over HTTP, collect registrar class names from service metadata, and handle
 * future results for capture sessions and input buffers. The only shared state is the static
 * HELPER, which the int constructor places in a new ConfigHolder.
 */
package unnamed;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.DynamicRangeProfiles;
import android.media.Image;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ContentInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk;
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk;
import androidx.work.impl.WorkDatabase;

import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;

import de.garlavia.app.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerRepository implements StateListener, InstanceProvider, DatabaseTransform, SearchProvider, ContentInfoProvider, ComponentFactory, ResultCallback {
    /**
     * Shared by all instances; for every kind except 7 and 20, the int constructor pairs it with
     * UiUtils.CONFIG inside a ConfigHolder.
     */
    public static final MapStyleHelper HELPER = new MapStyleHelper();
    // Selects which of the roles this instance plays and how value is interpreted.
    public final int kind;
    /**
     * Mutable and public, so its runtime type must keep matching kind for the casts in the methods
     * below to succeed.
     */
    public Object value;

    /**
     * Generic form for callers that pick kind and a matching value themselves; fromCharacteristics
     * uses it with kind 21.
     */
    public CustomerRepository(int i, Object obj) {
        this.kind = i;
        this.value = obj;
    }

    /**
     * Kind 7 leaves value null, and kind 20 stores the SmallDisplaySizeQuirk from the global
     * registry. Every other kind stores a new ConfigHolder tagged 21 that holds UiUtils.CONFIG and
     * HELPER.
     */
    public CustomerRepository(int i) {
        this.kind = i;
        if (i == 7) {
            return;
        }
        if (i != 20) {
            MidiData midiData = MidiData.INSTANCE;
            ConfigHolder configHolder = new ConfigHolder(21, new ConfigProvider[]{UiUtils.CONFIG, HELPER});
            Charset charset = TextEncoding.DEFAULT;
            this.value = configHolder;
        } else {
            this.value = (SmallDisplaySizeQuirk) QuirkRegistry.instance.get(SmallDisplaySizeQuirk.class);
        }
    }

    /**
     * Kind 27; a null database is rejected here by NullChecks rather than later at the first use
     * of value.
     */
    public CustomerRepository(WorkDatabase workDatabase) {
        this.kind = 27;
        NullChecks.checkParameter(workDatabase, "workDatabase");
        this.value = workDatabase;
    }

    /**
     * Kind 25 keeps only the quirk looked up from the container, not the container itself.
     */
    public CustomerRepository(ConfigHolder componentContainer) {
        this.kind = 25;
        this.value = (CaptureSessionOnClosedNotCalledQuirk) componentContainer.get(CaptureSessionOnClosedNotCalledQuirk.class);
    }

    /**
     * Kind 8; the wrapper class depends on the running API level, and only the pre-28 path keeps
     * the handler, wrapped in a HandlerExecutor.
     */
    public CustomerRepository(CameraCaptureSession cameraCaptureSession, Handler handler) {
        this.kind = 8;
        if (Build.VERSION.SDK_INT >= 28) {
            this.value = new SessionApi28(cameraCaptureSession, null);
        } else {
            this.value = new DispatchService(cameraCaptureSession, new HandlerExecutor(handler));
        }
    }

    /**
     * Kind 9; the null check on the device applies only on API 28 and above, while older versions
     * wrap the handler in a StateCallback.
     */
    public CustomerRepository(CameraDevice cameraDevice, Handler handler) {
        this.kind = 9;
        if (Build.VERSION.SDK_INT >= 28) {
            this.value = new CaptureSessionOperation(Objects.requireNonNull(cameraDevice), null);
        } else {
            this.value = new CameraOperation(cameraDevice, new StateCallback(handler));
        }
    }

    /**
     * Kind 13; discoverRegistrars casts value back to this Context. The helper argument is not
     * stored.
     */
    public CustomerRepository(Context context, MapStyleHelper helper) {
        this.kind = 13;
        this.value = context;
    }

    /**
     * Kind 23 stores a delegate built around the view rather than the view itself.
     */
    public CustomerRepository(TextView textView) {
        this.kind = 23;
        this.value = new TextViewDelegate(textView);
    }

    /**
     * Kind 22, the EditText counterpart of the TextView constructor above.
     */
    public CustomerRepository(EditText editText) {
        this.kind = 22;
        this.value = new EditTextDelegate(editText);
    }

    /**
     * Kind 17; a null ContentInfo fails right away instead of at the first getter call.
     */
    public CustomerRepository(ContentInfo contentInfo) {
        this.kind = 17;
        Objects.requireNonNull(contentInfo);
        this.value = contentInfo;
    }

    /**
     * Yields a kind-21 wrapper only when the device runs API 33 or higher and reports dynamic
     * range profiles. Otherwise it returns the shared DefaultDynamicRanges.INSTANCE, so callers
     * always receive a non-null result.
     */
    public static CustomerRepository fromCharacteristics(CharacteristicsSource characteristicsSource) {
        DynamicRangeProfiles profiles;
        CustomerRepository dynamicRangeProfilesWrapper = null;
        if (Build.VERSION.SDK_INT >= 33 && (profiles = (DynamicRangeProfiles) characteristicsSource.get(CameraCharacteristics.REQUEST_AVAILABLE_DYNAMIC_RANGE_PROFILES)) != null) {
            // The API guard in the condition already ensures this check holds on this path.
            Checks.checkState("DynamicRangeProfiles can only be converted to DynamicRangesCompat on API 33 or higher.", Build.VERSION.SDK_INT >= 33);
            dynamicRangeProfilesWrapper = new CustomerRepository(21, new DynamicRangeProfilesWrapper(profiles));
        }
        return dynamicRangeProfilesWrapper == null ? DefaultDynamicRanges.INSTANCE : dynamicRangeProfilesWrapper;
    }

    @Override
    public Object construct() {
        // Kind 14 expects a Class, kind 15 a Type, and any other kind a no-argument Constructor.
        switch (this.kind) {
            case 14:
                Class cls = (Class) this.value;
                try {
                    // Any failure from the registry is wrapped in a RuntimeException that names
                    // the class.
                    return ConstructorRegistry.DEFAULT.create(cls);
                } catch (Exception e) {
                    throw new RuntimeException(HashUtil.format("Unable to create instance of ", cls, ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."), e);
                }
            case 15:
                Type type = (Type) this.value;
                // The type must be parameterized with a concrete class as its first argument. For
                // example, EnumMap<Color, String> yields new EnumMap(Color.class), while a raw
                // EnumMap or a type variable in first position throws InvalidTypeException.
                if (!(type instanceof ParameterizedType)) {
                    throw new InvalidTypeException("Invalid EnumMap type: " + type.toString());
                }
                Type type2 = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (!(type2 instanceof Class)) {
                    throw new InvalidTypeException("Invalid EnumMap type: " + type.toString());
                }
                return new EnumMap((Class) type2);
            default:
                Constructor constructor = (Constructor) this.value;
                try {
                    // A null varargs array means the constructor is called with zero arguments.
                    return constructor.newInstance(null);
                } catch (InstantiationException e2) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(constructor) + "' with no args", e2);
                } catch (InvocationTargetException e3) {
                    // The wrapped cause is the constructor's own exception, not the reflective
                    // wrapper around it.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(constructor) + "' with no args", e3.getCause());
                } catch (IllegalAccessException e4) {
                    ReflectionFilter reflectionFilter = ReflectionUtils.FILTER;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e4);
                }
        }
    }

    @Override
    public void onStateChanged(WorkItem workItem, boolean z) {
        // The task's owner lock is released before forwarding, so it is released even when no next
        // listener is set.
        if (workItem instanceof TaskItem) {
            ((TaskItem) workItem).owner.lock().release(false);
        }
        StateListener stateListener = ((TaskQueue) this.value).next;
        if (stateListener != null) {
            stateListener.onStateChanged(workItem, z);
        }
    }

    @Override
    public ClipData getClip() {
        // This getter and getFlags, getContentInfo and getSource read straight from the wrapped
        // ContentInfo. Because setSource and setFlags ignore their argument, the values never
        // change through this object.
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public void setSource(int i) {
    }

    @Override
    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public ContentInfo getContentInfo() {
        return (ContentInfo) this.value;
    }

    @Override
    public void setFlags(int i) {
    }

    @Override
    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    @Override
    public Object get() {
        // Each call builds a new ComponentBundle with fresh helper objects; nothing is cached
        // between calls.
        Context context = (Context) ((ContextHolder) this.value).context;
        DashcamUtils dashcamUtils = new DashcamUtils(12);
        DriveTimeManager driveTimeManager = new DriveTimeManager();
        return new ComponentBundle(context, dashcamUtils, driveTimeManager, 10);
    }

    @Override
    public void setProgress(int i, float f) {
    }

    @Override
    public Object setResult(ResultCompleter resultCompleter) {
        FutureHolder futureHolder = (FutureHolder) this.value;
        // A second call fails here because result is already non-null, so the first completer
        // stays in place.
        Checks.checkState("The result can only set once!", futureHolder.result == null);
        futureHolder.result = resultCompleter;
        return "FutureChain[" + futureHolder + "]";
    }

    @Override
    public boolean shouldRetry(WorkItem workItem) {
        TaskQueue taskQueue = (TaskQueue) this.value;
        // The queue's root item is never retried. Any other item must be a TaskItem, or the cast
        // below throws.
        if (workItem == taskQueue.root) {
            return false;
        }
        ((TaskItem) workItem).queue.getClass();
        taskQueue.getClass();
        StateListener stateListener = taskQueue.next;
        if (stateListener != null) {
            return stateListener.shouldRetry(workItem);
        }
        return false;
    }

    /**
     * Returns a synthetic 500 when the host can't be reached and a synthetic 400 when the body
     * can't be written. A redirect returns its code with the Location URL, since redirects are not
     * followed. Other non-200 codes return alone. A 200 returns the value parsed from the JSON
     * body. Any other exception is rethrown unchecked.
     */
    public TransportResponse sendRequest(ComponentBundle componentBundle) throws IOException {
        try {
            TransportConfig transportConfig = (TransportConfig) this.value;
            URL url = (URL) componentBundle.url;
            TransportLogs.prefixTag("CctTransportBackend");
            new StringBuilder("Making request to: ").append(url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
            // transport config.
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setReadTimeout(transportConfig.readTimeout);
            httpURLConnection.setDoOutput(true);
            // Redirects are not followed automatically, so the redirect branch below can report
            // the Location to the caller.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("User-Agent", "datatransport/2.3.3 android/");
            httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            String str = (String) componentBundle.apiKey;
            if (str != null) {
                // The key header is sent only when the bundle carries a key.
                httpURLConnection.setRequestProperty("X-Goog-Api-Key", str);
            }
            try {
                OutputStream outputStream = httpURLConnection.getOutputStream();
                try {
                    // The gzip stream is closed before the underlying stream so the compressed
                    // data is complete first. On failure, close errors are swallowed and the
                    // original throwable is rethrown.
                    OutputStream gZIPOutputStream = new GZIPOutputStream(outputStream);
                    try {
                        ConfigHolder configHolder = transportConfig.holder;
                        BatchRequest batchRequest = (BatchRequest) componentBundle.body;
                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gZIPOutputStream));
                        EncoderConfig encoderConfig = (EncoderConfig) configHolder.value;
                        ProtoWriter protoWriter = new ProtoWriter(bufferedWriter, encoderConfig.kind, encoderConfig.source, encoderConfig.timeout, encoderConfig.extras);
                        protoWriter.write(batchRequest);
                        protoWriter.finish();
                        // Closing the gzip stream does not flush the BufferedWriter wrapped around
                        // it, so without this flush the buffered JSON text would never reach the
                        // compressor.
                        protoWriter.writer.flush();
                    } catch (Throwable th) {
                        try {
                            gZIPOutputStream.close();
                        } catch (Throwable th2) {
                        }
                        throw th;
                    }
                    gZIPOutputStream.close();
                } catch (Throwable th3) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Throwable th4) {
                        }
                    }
                    throw th3;
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (ConnectException | UnknownHostException e) {
                Log.e("TransportRuntime.CctTransportBackend", "Couldn't open connection, returning with 500", e);
                return new TransportResponse(500, (URL) null, 0L);
            } catch (EncodeException | IOException e2) {
                Log.e("TransportRuntime.CctTransportBackend", "Couldn't encode request, returning with 400", e2);
                return new TransportResponse(400, (URL) null, 0L);
            }
            int responseCode = httpURLConnection.getResponseCode();
            String strFormatStatus = HashUtil.formatStatus(responseCode, "Status Code: ");
            Log.i("TransportRuntime.CctTransportBackend", strFormatStatus);
            String str2 = "Content-Type: " + httpURLConnection.getHeaderField("Content-Type");
            Log.i("TransportRuntime.CctTransportBackend", str2);
            String str3 = "Content-Encoding: " + httpURLConnection.getHeaderField("Content-Encoding");
            Log.i("TransportRuntime.CctTransportBackend", str3);
            // For 301, 302 or 307, the Location header is turned into a URL, and a missing or
            // malformed header makes this throw.
            if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                return new TransportResponse(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
            }
            if (responseCode != 200) {
                return new TransportResponse(responseCode, (URL) null, 0L);
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            TransportResponse transportResponse;
            try {
                // The response is decompressed only when the server marks it gzip. Otherwise the
                // raw stream is parsed as JSON.
                InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
                try {
                    transportResponse = new TransportResponse(responseCode, (URL) null, ResponseParser.fromJson(new BufferedReader(new InputStreamReader(responseStream))).value);
                } catch (Throwable th5) {
                    if (responseStream != null) {
                        try {
                            responseStream.close();
                        } catch (Throwable th6) {
                        }
                    }
                    throw th5;
                }
                if (responseStream != null) {
                    responseStream.close();
                }
            } catch (Throwable th7) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Throwable th8) {
                    }
                }
                throw th7;
            }
            if (inputStream != null) {
                inputStream.close();
            }
            return transportResponse;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Reads the meta-data bundle (PackageManager.GET_META_DATA is 128) of the discovery service
     * declared for this context's package. A missing PackageManager, service info or package, or a
     * null bundle, is logged and yields an empty list.
     */
    public ArrayList discoverRegistrars() {
        List list;
        ArrayList arrayList = new ArrayList();
        Context context = (Context) this.value;
        BaseBundle bundle = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.");
            } else {
                ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, (Class<?>) MlKitComponentDiscoveryService.class), 128);
                if (serviceInfo == null) {
                    Log.w("ComponentDiscovery", String.valueOf(MlKitComponentDiscoveryService.class) + " has no service info.");
                } else {
                    bundle = serviceInfo.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException unused) {
            Log.w("ComponentDiscovery", "Application info not found.");
        }
        if (bundle == null) {
            Log.w("ComponentDiscovery", "Could not retrieve metadata, returning empty list of registrars.");
            list = Collections.EMPTY_LIST;
        } else {
            ArrayList arrayList2 = new ArrayList();
            for (String str : bundle.keySet()) {
                Object obj = bundle.get(str);
                // Only entries whose value is the registrar marker and whose key has the
                // 31-character prefix are kept. For example, the key
                // "com.google.firebase.components:a.b.Reg" gives "a.b.Reg".
                if ("com.google.firebase.components.ComponentRegistrar".equals(obj) && str.startsWith("com.google.firebase.components:")) {
                    arrayList2.add(str.substring(31));
                }
            }
            list = arrayList2;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each name is wrapped in a kind-6 ComponentProvider, in the bundle's key order.
            arrayList.add(new ComponentProvider(6, (String) it.next()));
        }
        return arrayList;
    }

    @Override
    public void onSuccess(Object obj) {
        // Kinds other than 24 receive a Void result and do nothing with it.
        switch (this.kind) {
            case 10:
                Void r0 = (Void) obj;
                break;
            case 24:
                InputBuffer inputBuffer = (InputBuffer) obj;
                InputBufferOwner inputBufferOwner = (InputBufferOwner) this.value;
                inputBufferOwner.lock.getClass();
                long jNanoTime = Clock.nanoTime();
                // The submitted flag is checked before and after the timestamp is stored, so a
                // buffer submitted or canceled in between is not marked ready.
                if (inputBuffer.submitted.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                // A negative clock reading fails the argument check before any timestamp is
                // stored.
                Checks.checkArgument(jNanoTime >= 0);
                inputBuffer.timestamp = jNanoTime;
                if (inputBuffer.submitted.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                inputBuffer.ready = true;
                inputBuffer.seal();
                // After sealing, completion of the buffer's image is handled by a kind-21
                // NodeInfoCompat that refers back to this object, run on the owner's executor.
                FutureUtils.addCallback(FutureUtils.wrap(inputBuffer.image), new NodeInfoCompat(21, this), inputBufferOwner.executor);
                break;
            default:
                Void r1 = (Void) obj;
                break;
        }
    }

    public ByteBuffer getBuffer() {
        // These three accessors need value to be an Image.Plane and forward to it.
        return ((Image.Plane) this.value).getBuffer();
    }

    public int getPixelStride() {
        return ((Image.Plane) this.value).getPixelStride();
    }

    public int getRowStride() {
        return ((Image.Plane) this.value).getRowStride();
    }

    @Override
    public String toString() {
        // Only kind 17 prints the wrapped ContentInfo. All other kinds use the default Object
        // form.
        switch (this.kind) {
            case 17:
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void onFailure(Throwable th) {
        try {
            switch (this.kind) {
                case 10:
                    // Holding the session lock keeps the release, the state read and the possible
                    // close consistent with other users of that lock. A cancellation, or a session
                    // in any state other than 3, 5 or 6, only releases operations and is not
                    // closed.
                    synchronized (((CaptureSessionState) this.value).lock) {
                        ((CaptureSessionState) this.value).operations.release();
                        int iStateOf = UrlUtils.stateOf(((CaptureSessionState) this.value).state);
                        if ((iStateOf == 3 || iStateOf == 5 || iStateOf == 6) && !(th instanceof CancellationException)) {
                            LogHelper.error("CaptureSession", "Opening session with fail ".concat(UrlUtils.stateName(((CaptureSessionState) this.value).state)), th);
                            ((CaptureSessionState) this.value).close();
                        }
                    }
                    break;
                case 24:
                    ((InputBufferOwner) this.value).fail(0, "Unable to acquire InputBuffer.", th);
                    break;
                default:
                    ((CloseableHolder) this.value).close();
                    break;
            }
        } catch (Throwable thrown) {
            // Any exception thrown while handling the failure propagates to the caller unchecked.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write throw sneakyThrow(t) so the compiler sees a statement that always throws.
        // The RuntimeException return type is never actually returned.
        throw (T) thrown;
    }
}
