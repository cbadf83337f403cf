/*
 * Immutable holder of one queued request's game, ticket and priority, all set once in the
 * constructor.
 */
package elvetia.gamebox;

/**
 * A queued device request followed by QueueManager: the game, the queue ticket and the
 * priority (a higher one waits ahead of lower ones).
 */
public class QueueRequest {
    private final GameRecord gameRecord;
    /**
     * QueueManager takes the granted ticket's gid from here, while the gid sent on join comes from
     * gameRecord.
     */
    private final QueueTicket ticket;
    private final int priority;

    public QueueRequest(GameRecord gameRecord, QueueTicket ticket, int priority) {
        this.gameRecord = gameRecord;
        this.ticket = ticket;
        this.priority = priority;
    }

    public GameRecord getGameRecord() {
        return gameRecord;
    }

    public QueueTicket getTicket() {
        return ticket;
    }

    public int getPriority() {
        return priority;
    }
}
