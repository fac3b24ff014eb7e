package unnamed;

import java.util.UUID;

/**
 * One measurement session, opened when the tracker starts.
 */
public final class SessionInfo {
    final String id = UUID.randomUUID().toString();
}
