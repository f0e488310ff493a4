package unnamed;

/**
 * One entry of the navi link list: a company linked to this device (or asking to be), with the
 * link's status, the plate it uses, its note and whether it is the current link.
 */
public final class CompanyItem {
    public final long id;
    public final String company;
    public final String status;
    public final String plate;
    public final String note;
    public final boolean current;

    public CompanyItem(long id, String company, String status, String plate, String note, boolean current) {
        this.id = id;
        this.company = company;
        this.status = status;
        this.plate = plate;
        this.note = note;
        this.current = current;
    }
}
