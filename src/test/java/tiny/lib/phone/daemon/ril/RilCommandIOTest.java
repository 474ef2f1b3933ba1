package tiny.lib.phone.daemon.ril;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tiny.lib.phone.daemon.command.CallListResponse;
import tiny.lib.phone.daemon.command.Command;
import tiny.lib.phone.daemon.command.IntArrayMessage;
import tiny.lib.phone.daemon.command.MagicCommand;
import tiny.lib.phone.daemon.command.Response;
import tiny.lib.phone.daemon.command.RilMessage;
import tiny.lib.phone.daemon.command.StringMessage;

/** The RIL codec: length-prefixed parcels from RILJ (requests) and from rild (responses). */
@RunWith(RobolectricTestRunner.class)
public class RilCommandIOTest {

    private static byte[] frame(Parcel p) {
        final byte[] body = p.marshall();
        p.recycle();
        final byte[] out = new byte[body.length + 4];
        out[0] = (byte) (body.length >> 24);
        out[1] = (byte) (body.length >> 16);
        out[2] = (byte) (body.length >> 8);
        out[3] = (byte) body.length;
        System.arraycopy(body, 0, out, 4, body.length);
        return out;
    }

    private static Command read(RilJCommandIO io, byte[] bytes) throws IOException {
        return io.readCommand(new ByteArrayInputStream(bytes), new byte[8192]);
    }

    @Test
    public void riljRequestIsReadAndWrittenBack() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final IntArrayMessage hangup = new IntArrayMessage(12, 3);
        hangup.serial = 0x1A;
        new RilJCommandIO().writeCommand(out, hangup);

        final Command read = read(new RilJCommandIO(), out.toByteArray());
        assertTrue(read instanceof RilMessage);
        final RilMessage request = (RilMessage) read;
        assertEquals(12, request.requestCode);
        assertEquals(0x1A, request.serial);
        assertArrayEquals(new int[]{3}, new IntArrayMessage(request).values);

        // Written again, the request keeps its bytes.
        final ByteArrayOutputStream again = new ByteArrayOutputStream();
        new RilJCommandIO().writeCommand(again, request);
        assertArrayEquals(out.toByteArray(), again.toByteArray());
    }

    @Test
    public void shortRequestStaysRawAndBadLengthIsMagic() throws IOException {
        final Parcel p = Parcel.obtain();
        p.writeInt(7);
        final byte[] framed = frame(p);
        final Command raw = read(new RilJCommandIO(), framed);
        assertFalse(raw instanceof RilMessage);
        assertEquals(4, raw.getDataSize());
        // Forwarded as it came.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        new RilJCommandIO().writeCommand(out, raw);
        assertArrayEquals(framed, out.toByteArray());

        final Command magic = read(new RilJCommandIO(), new byte[]{(byte) 0xFF, 0, 0, 1});
        assertTrue(magic instanceof MagicCommand);
    }

    @Test(expected = IOException.class)
    public void endOfStreamInLengthThrows() throws IOException {
        read(new RilJCommandIO(), new byte[]{0, 0});
    }

    @Test
    public void rildUnsolicitedSmsIsParsed() throws IOException {
        final Parcel p = Parcel.obtain();
        p.writeInt(1);
        p.writeInt(1003);
        p.writeString("0791");
        final Command read = new RildCommandIO().readCommand(new ByteArrayInputStream(frame(p)), new byte[8192]);
        assertTrue(read instanceof Response);
        final Response response = (Response) read;
        assertTrue(response.isUnsolicited());
        assertEquals(1003, response.messageId);
        assertEquals("0791", new StringMessage(response).text);
    }

    @Test
    public void rildCallListIsParsedFilteredAndReserialized() throws IOException {
        final Parcel p = Parcel.obtain();
        p.writeInt(0); // solicited
        p.writeInt(5); // serial
        p.writeInt(0); // no error
        p.writeInt(2); // calls
        writeCall(p, 0, 1, "+15550100", 0);
        writeCall(p, 4, 2, "+15550199", 1);
        final Response response = (Response) new RildCommandIO().readCommand(new ByteArrayInputStream(frame(p)), new byte[8192]);
        assertFalse(response.isUnsolicited());
        assertEquals(5, response.serial);

        final CallListResponse calls = CallListResponse.tryParse(response);
        assertNotNull(calls);
        assertEquals(2, calls.calls.size());
        assertEquals("+15550199", calls.calls.get(1).number);
        assertEquals(4, calls.calls.get(1).state);

        // A held call is taken out and the list is written anew.
        calls.calls.remove(1);
        final CallListResponse again = CallListResponse.tryParse(Response.copy(calls));
        assertEquals(1, again.calls.size());
        assertEquals("+15550100", again.calls.get(0).number);
        assertEquals(5, again.serial);
    }

    @Test
    public void callListWithErrorIsNotParsed() {
        final Parcel p = Parcel.obtain();
        p.writeInt(0);
        p.writeInt(5);
        p.writeInt(2);
        final Response response = Response.fromCommand(new Command(p.marshall()));
        p.recycle();
        assertEquals(null, CallListResponse.tryParse(response));
    }

    private static void writeCall(Parcel p, int state, int index, String number, int mt) {
        p.writeInt(state);
        p.writeInt(index);
        p.writeInt(145);
        p.writeInt(0);
        p.writeInt(mt);
        p.writeInt(0);
        p.writeInt(1);
        p.writeInt(0);
        p.writeString(number);
        p.writeInt(0);
        p.writeString(null);
        p.writeInt(0);
        p.writeInt(0); // no UUS info
    }
}
