/*
 * Diagnostics is one class that serves as a buffer factory, label source, camcorder-profile
 * gateway, object factory and adapter registrar, with the kind field choosing what create()
 * builds. The camcorder calls pass their arguments unchanged to the platform CamcorderProfile API.
 * create() first casts a lookup from the given Container and then returns a kind-specific object.
 * The companion holds the shared state: a lazily created instance and two preset instances built
 * when the companion initialises. registerAdapters binds about a hundred model classes to adapter
 * objects in a single pass over an AdapterRegistry.
 */
package unnamed

import android.media.CamcorderProfile
import android.os.Build
import android.view.View
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * kind selects what create() builds: 13, 14, or anything else. The View constructor always uses
 * kind 10.
 */
class Diagnostics(val kind: Int) : BufferFactory, SearchProvider,
    CamcorderSource, ObjectFactory, AdapterRegistrar {
    /**
     * Delegates to the primary constructor with kind 10, which is neither 13 nor 14, so create()
     * on an instance built from a View takes the else branch and returns a StorageHandle.
     */
    constructor(view: View) : this(10) {
        // API 30 and above build a ViewWrapper and set its view again after construction. Older
        // releases build a ProfileStore from the same arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The 13 passed here is an argument to ViewWrapper's constructor only; this object's
            // kind stays 10.
            ViewWrapper(13, view).view = view
        } else {
            // Receives the same 13 and view as the ViewWrapper branch, but no view is set again
            // afterwards.
            ProfileStore(13, view)
        }
    }

    /**
     * Each call returns a new, empty, mutable list, so callers never share a buffer.
     */
    override fun createBuffer(): Any {
        // The declared return type is Any, so callers must cast the result to a list before adding
        // to it.
        return ArrayList<Any>()
    }

    fun isBlank(sequence: CharSequence): Boolean {
        return false
    }

    /**
     * No state of this object is read, so the result depends only on the item passed in.
     */
    override fun getLabel(o: Any): String {
        // Throws ClassCastException for any object that is not a LabelItem.
        return (o as LabelItem).label
    }

    override fun onChanged(i: Int, o: Any) {}

    /**
     * Arguments are the camera id then the quality level, passed straight to the platform. Check
     * hasCamcorderProfile first for a quality the device may lack.
     */
    override fun getCamcorderProfile(i: Int, i1: Int): CamcorderProfile? {
        return CamcorderProfile.get(i, i1)
    }

    override fun hasCamcorderProfile(i: Int, i1: Int): Boolean {
        // Uses the same argument order as getCamcorderProfile, camera id first and then quality,
        // so a true result for a given pair covers the matching get call.
        return CamcorderProfile.hasProfile(i, i1)
    }

    /**
     * Every kind looks up its dependency in the container before building. A missing or mistyped
     * binding makes the cast throw, even for kinds whose result does not take it.
     */
    override fun create(n: Container): Any {
        // For example, Diagnostics(14).create(n) casts n.get(ReferenceRegistry::class.java) and
        // then returns a new DefaultHolder, while MODE_ONE (kind 1) and MODE_THREE (kind 3) both
        // fall through to the else branch.
        return when (kind) {
            13 -> {
                val vt = n.get(CustomerRecord::class.java) as CustomerRecord
                // Kind 13 always gets a new LiveTrackingManager built with 0.
                LiveTrackingManager(0)
            }
            14 -> {
                val dn1 = n.get(ReferenceRegistry::class.java) as ReferenceRegistry
                // A new DefaultHolder is built on each call, and nothing is cached between calls.
                DefaultHolder()
            }
            else -> {
                // The else branch is reached by kind 10 from the View constructor, kind 0 from
                // ensureInstance, and kinds 1 and 3 from the companion presets.
                val vt = n.get(CustomerRecord::class.java) as CustomerRecord
                // Kinds other than 13 and 14 wrap the looked-up CustomerRecord.
                StorageHandle(vt)
            }
        }
    }

    companion object {
        /**
         * Stays null until ensureInstance() runs. Readers must handle null or call that first.
         */
        @JvmField
        var instance: Diagnostics? = null

        /**
         * MODE_ONE and MODE_THREE are created when the companion initialises, so they exist before
         * any instance is set.
         */
        @JvmField
        val MODE_ONE = Diagnostics(1)

        /**
         * Kind 3 matches neither 13 nor 14, so this preset's create() returns a StorageHandle
         * around the looked-up CustomerRecord.
         */
        @JvmField
        val MODE_THREE = Diagnostics(3)


        /**
         * Synchronized, so concurrent first callers create only one Diagnostics(0).
         */
        @JvmStatic
        @Synchronized
        fun ensureInstance() {
            // Later calls find instance already set and return without changes. Because instance
            // is a public var, other code can reassign it outside this lock, and after it is set
            // back to null the next call builds a fresh Diagnostics(0).
            if (instance == null) instance = Diagnostics(0)
        }
    }

    /**
     * Registers one adapter per model class. Not every class is paired with an adapter named after
     * it, so read the right-hand side as written.
     */
    fun registerAdapters(registry: AdapterRegistry) {
        // Each model class appears exactly once in this list. Whether a second registration for
        // the same class would replace the first depends on AdapterRegistry.
        registry.register(RequestInfo::class.java, RequestInfoEncoder)
        registry.register(RequestEvent::class.java, RequestEventEncoder)
        registry.register(RequestStats::class.java, RequestStatsEncoder)
        registry.register(RequestOptions::class.java, RequestOptionsEncoder)
        registry.register(RequestSummary::class.java, RequestSummaryEncoder)
        // RequestDetails is bound to ParcelWriter, not to an encoder named after it.
        registry.register(RequestDetails::class.java, ParcelWriter)
        registry.register(RequestMetadata::class.java, RequestMetadataEncoder)
        registry.register(RequestEntry::class.java, RequestEntryEncoder)
        registry.register(RequestRecord::class.java, RequestRecordEncoder)
        registry.register(RequestStatus::class.java, RequestStatusEncoder)
        registry.register(ResponseInfo::class.java, ResponseInfoEncoder)
        registry.register(ResponseEvent::class.java, ResponseEventEncoder)
        registry.register(ResponseStats::class.java, ResponseStatsEncoder)
        registry.register(ResponseOptions::class.java, ResponseOptionsEncoder)
        // ResponseSummary is bound to ParentActivityIntents, so renaming or replacing that object
        // changes how this class is handled.
        registry.register(ResponseSummary::class.java, ParentActivityIntents)
        registry.register(ResponseDetails::class.java, ResponseDetailsEncoder)
        registry.register(ResponseMetadata::class.java, ResponseMetadataEncoder)
        registry.register(ResponseEntry::class.java, ResponseEntryEncoder)
        registry.register(ResponseRecord::class.java, ResponseRecordEncoder)
        registry.register(ResponseStatus::class.java, ResponseStatusEncoder)
        registry.register(SessionInfo::class.java, SessionInfoEncoder)
        registry.register(SessionEvent::class.java, SessionEventEncoder)
        registry.register(SessionStats::class.java, SessionStatsEncoder)
        registry.register(SessionOptions::class.java, SessionOptionsEncoder)
        registry.register(SessionSummary::class.java, SessionSummaryEncoder)
        registry.register(SessionDetails::class.java, SessionDetailsEncoder)
        registry.register(SessionMetadata::class.java, SessionMetadataEncoder)
        registry.register(SessionEntry::class.java, SessionEntryEncoder)
        registry.register(SessionRecord::class.java, SessionRecordEncoder)
        registry.register(SessionStatus::class.java, SessionStatusEncoder)
        registry.register(SourceInfo::class.java, SourceInfoEncoder)
        registry.register(SourceEvent::class.java, SourceEventEncoder)
        registry.register(SourceStats::class.java, SourceStatsEncoder)
        registry.register(SourceOptions::class.java, SourceOptionsEncoder)
        registry.register(SourceSummary::class.java, SourceSummaryEncoder)
        registry.register(SourceDetails::class.java, SourceDetailsEncoder)
        registry.register(SourceMetadata::class.java, SourceMetadataEncoder)
        registry.register(SourceEntry::class.java, SourceEntryEncoder)
        registry.register(SourceRecord::class.java, SourceRecordEncoder)
        registry.register(SourceStatus::class.java, SourceStatusEncoder)
        registry.register(TargetInfo::class.java, TargetInfoEncoder)
        registry.register(TargetEvent::class.java, TargetEventEncoder)
        registry.register(TargetStats::class.java, TargetStatsEncoder)
        registry.register(TargetOptions::class.java, TargetOptionsEncoder)
        registry.register(TargetSummary::class.java, TargetSummaryEncoder)
        registry.register(TargetDetails::class.java, TargetDetailsEncoder)
        registry.register(TargetMetadata::class.java, TargetMetadataEncoder)
        registry.register(TargetEntry::class.java, TargetEntryEncoder)
        registry.register(TargetRecord::class.java, TargetRecordEncoder)
        // TargetStatus is bound to AppCertProvider, the only non-matching adapter in the Target
        // group.
        registry.register(TargetStatus::class.java, AppCertProvider)
        registry.register(InputInfo::class.java, InputInfoEncoder)
        registry.register(InputEvent::class.java, InputEventEncoder)
        registry.register(InputStats::class.java, InputStatsEncoder)
        // InputOptions is bound to TimeoutSupport.
        registry.register(InputOptions::class.java, TimeoutSupport)
        registry.register(InputSummary::class.java, InputSummaryEncoder)
        registry.register(InputDetails::class.java, InputDetailsEncoder)
        registry.register(InputMetadata::class.java, InputMetadataEncoder)
        registry.register(InputEntry::class.java, InputEntryEncoder)
        registry.register(InputRecord::class.java, InputRecordEncoder)
        registry.register(InputStatus::class.java, InputStatusEncoder)
        // Three of the Output bindings, here and at OutputStats and OutputOptions, use
        // MapCapacity, NoValueSentinel and DensityConverter instead of matching encoders.
        registry.register(OutputInfo::class.java, MapCapacity)
        registry.register(OutputEvent::class.java, OutputEventEncoder)
        registry.register(OutputStats::class.java, NoValueSentinel)
        registry.register(OutputOptions::class.java, DensityConverter)
        registry.register(OutputSummary::class.java, OutputSummaryEncoder)
        registry.register(OutputDetails::class.java, OutputDetailsEncoder)
        registry.register(OutputMetadata::class.java, OutputMetadataEncoder)
        registry.register(OutputEntry::class.java, OutputEntryEncoder)
        registry.register(OutputRecord::class.java, OutputRecordEncoder)
        registry.register(OutputStatus::class.java, OutputStatusEncoder)
        registry.register(BatchInfo::class.java, BatchInfoEncoder)
        registry.register(BatchEvent::class.java, BatchEventEncoder)
        registry.register(BatchStats::class.java, BatchStatsEncoder)
        registry.register(BatchOptions::class.java, BatchOptionsEncoder)
        registry.register(BatchSummary::class.java, BatchSummaryEncoder)
        // BatchDetails is bound to ListLookup.
        registry.register(BatchDetails::class.java, ListLookup)
        registry.register(BatchMetadata::class.java, BatchMetadataEncoder)
        registry.register(BatchEntry::class.java, BatchEntryEncoder)
        registry.register(BatchRecord::class.java, BatchRecordEncoder)
        // HazardCatalog sits inside the Batch group but has no Batch prefix, and it is bound to
        // AlertTypes.
        registry.register(HazardCatalog::class.java, AlertTypes)
        registry.register(BatchStatus::class.java, BatchStatusEncoder)
        registry.register(StageInfo::class.java, StageInfoEncoder)
        registry.register(StageEvent::class.java, StageEventEncoder)
        registry.register(StageStats::class.java, StageStatsEncoder)
        registry.register(StageOptions::class.java, StageOptionsEncoder)
        registry.register(StageSummary::class.java, StageSummaryEncoder)
        registry.register(StageDetails::class.java, StageDetailsEncoder)
        registry.register(StageMetadata::class.java, StageMetadataEncoder)
        registry.register(StageEntry::class.java, StageEntryEncoder)
        registry.register(StageRecord::class.java, StageRecordEncoder)
        registry.register(StageStatus::class.java, StageStatusEncoder)
        registry.register(TaskInfo::class.java, TaskInfoEncoder)
        registry.register(TaskEvent::class.java, TaskEventEncoder)
        registry.register(TaskStats::class.java, TaskStatsEncoder)
        registry.register(TaskOptions::class.java, TaskOptionsEncoder)
        // Strings is placed among the Task bindings and, like HazardCatalog, has no group prefix.
        registry.register(Strings::class.java, StringsEncoder)
        registry.register(TaskSummary::class.java, TaskSummaryEncoder)
        registry.register(TaskDetails::class.java, TaskDetailsEncoder)
        registry.register(TaskMetadata::class.java, TaskMetadataEncoder)
        registry.register(TaskEntry::class.java, TaskEntryEncoder)
        registry.register(TaskRecord::class.java, TaskRecordEncoder)
        // TaskStatus is bound to ThemeAttrs.
        registry.register(TaskStatus::class.java, ThemeAttrs)
        registry.register(JobInfo::class.java, JobInfoEncoder)
        registry.register(JobEvent::class.java, JobEventEncoder)
        // JobStats is bound to SignalUtils, and JobStatus further down is bound to LicenseBase.
        registry.register(JobStats::class.java, SignalUtils)
        registry.register(JobOptions::class.java, JobOptionsEncoder)
        registry.register(JobSummary::class.java, JobSummaryEncoder)
        registry.register(JobDetails::class.java, JobDetailsEncoder)
        registry.register(JobMetadata::class.java, JobMetadataEncoder)
        registry.register(JobEntry::class.java, JobEntryEncoder)
        registry.register(JobRecord::class.java, JobRecordEncoder)
        registry.register(JobStatus::class.java, LicenseBase)
        registry.register(ItemInfo::class.java, ItemInfoEncoder)
        registry.register(ItemEvent::class.java, ItemEventEncoder)
        registry.register(ItemStats::class.java, ItemStatsEncoder)
        registry.register(ItemOptions::class.java, ItemOptionsEncoder)
        registry.register(ItemSummary::class.java, ItemSummaryEncoder)
        registry.register(ItemDetails::class.java, ItemDetailsEncoder)
        registry.register(ItemMetadata::class.java, ItemMetadataEncoder)
        // ItemEntry is bound to ActionCallbacks, and ItemStatus two lines below is bound to
        // TimeUtilsKt.
        registry.register(ItemEntry::class.java, ActionCallbacks)
        registry.register(ItemRecord::class.java, ItemRecordEncoder)
        registry.register(ItemStatus::class.java, TimeUtilsKt)
        registry.register(GroupInfo::class.java, GroupInfoEncoder)
        // GroupEvent is bound to AtomicUpdateHelper, and GroupMetadata is bound to
        // VoiceHintsProvider.
        registry.register(GroupEvent::class.java, AtomicUpdateHelper)
        registry.register(GroupStats::class.java, GroupStatsEncoder)
        registry.register(GroupOptions::class.java, GroupOptionsEncoder)
        registry.register(GroupSummary::class.java, GroupSummaryEncoder)
        registry.register(GroupDetails::class.java, GroupDetailsEncoder)
        registry.register(GroupMetadata::class.java, VoiceHintsProvider)
        registry.register(GroupEntry::class.java, GroupEntryEncoder)
        registry.register(GroupRecord::class.java, GroupRecordEncoder)
        registry.register(GroupStatus::class.java, GroupStatusEncoder)
        registry.register(EntityInfo::class.java, EntityInfoEncoder)
        registry.register(EntityEvent::class.java, EntityEventEncoder)
        // EntityStats is bound to RegistrationHolder2.
        registry.register(EntityStats::class.java, RegistrationHolder2)
        registry.register(EntityOptions::class.java, EntityOptionsEncoder)
        registry.register(EntitySummary::class.java, EntitySummaryEncoder)
        registry.register(EntityDetails::class.java, EntityDetailsEncoder)
        registry.register(EntityMetadata::class.java, EntityMetadataEncoder)
        // EntityEntry is bound to SingletonThrower.
        registry.register(EntityEntry::class.java, SingletonThrower)
        // This is the last binding. The Entity group has nine classes and no Status entry, while
        // every earlier group has ten.
        registry.register(EntityRecord::class.java, EntityRecordEncoder)
    }
}
