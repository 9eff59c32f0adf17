/*
 * Round-trips text through OkioKt's sinks and sources for files, in-memory streams and loopback
 * sockets. It also checks that a blackhole sink takes writes and keeps nothing. Each sink is
 * wrapped with buffer and closed before the matching source reads.
 */
package io.buffer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OkioKtTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fileIsWrittenAppendedAndRead() throws Exception {
        File file = tmp.newFile();
        OkioKt.buffer(OkioKt.sink(file)).writeUtf8("hello").close();
        // appendingSink keeps the bytes already in the file and adds after them, which the
        // combined hello world text proves.
        OkioKt.buffer(OkioKt.appendingSink(file)).writeUtf8(" world").close();
        BufferedSource source = OkioKt.buffer(OkioKt.source(file));
        assertEquals("hello world", source.readUtf8());
        source.close();
    }

    @Test
    public void streamsCarryBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OkioKt.buffer(OkioKt.sink(out)).writeUtf8("abc").close();
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals("abc", OkioKt.buffer(OkioKt.source(in)).readUtf8());
    }

    @Test
    public void socketsCarryBytes() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 1 holds the single client. The
        // connect completes into the backlog before accept, so one thread is enough.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket accepted = server.accept()) {
            OkioKt.buffer(OkioKt.sink(client)).writeUtf8("ping").close();
            // readUtf8 returns the whole text here, so closing the client's sink must have ended
            // the stream the accepted socket reads.
            assertEquals("ping", OkioKt.buffer(OkioKt.source(accepted)).readUtf8());
        }
    }

    @Test
    public void blackholeAcceptsWrites() {
        BufferedSink sink = OkioKt.buffer(OkioKt.blackholeSink());
        // emit hands the buffered bytes to the blackhole, which leaves the sink's buffer at size
        // 0.
        sink.writeUtf8("gone").emit();
        assertEquals(0, sink.getBuffer().size());
        sink.close();
    }
}
