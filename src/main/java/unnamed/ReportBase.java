package unnamed;

/** Base of the report events (ReportEvent: a report of one type). */
public abstract class ReportBase {
}
