// Stand-in for the stats SDK's task Dispatcher (outside SDK, not served by any registry). The
// stand-in queues no tracking tasks, so a dispatch finds nothing to send.
package com.xiaomi.onetrack.task;

final class Dispatcher {

    static void dispatch() {
    }
}
