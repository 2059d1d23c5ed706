/*
 * Display states of a VmaMessage, parcelled by constant name, so renaming one breaks reading
 * parcels that hold the old name.
 */
package oblafen.vma;

/**
 * Display status of a VmaMessage
 */
public enum VmaMessageStatus {
    NONE,
    DRAFT,
    QUEUED,
    SENDING,
    SENT,
    PENDING,
    DELIVERED_TO_SOME,
    DELIVERED,
    FAILED,
    UNREAD,
    READ_BY_SOME,
    READ,
    DELETED,
    AVAILABLE,
    DOWNLOADING,
    FAILED_RECEIVE,
    RECEIVED,
    PROCESSING
}
