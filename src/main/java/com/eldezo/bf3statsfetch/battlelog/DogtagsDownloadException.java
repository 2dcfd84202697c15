/*
 * Checked exception whose message reports the type and message fields of an unsuccessful dogtags
 * reply.
 */
package com.eldezo.bf3statsfetch.battlelog;

import com.eldezo.bf3statsfetch.battlelog.entities.BlDogtags;

public class DogtagsDownloadException extends Exception {
    public DogtagsDownloadException(BlDogtags dogtags) {
        super(String.format("Could not download dogtags!%n(type=%s, message=%s)", dogtags.type, dogtags.message));
    }
}
