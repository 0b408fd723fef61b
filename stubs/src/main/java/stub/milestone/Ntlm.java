// Stand-in for the Windows (NTLM) authentication in front of the Milestone VMS web services: the
// server side of the NTLM handshake, checking NTLMv2 answers against a known password.
package stub.milestone;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLM messages as a server sees them (MS-NLMP): the type of a client message, the CHALLENGE
 * (type 2) message and the check of an AUTHENTICATE (type 3) message. The CHALLENGE carries target
 * information, so the client answers with NTLMv2; any other answer is refused.
 */
final class Ntlm
{
    /** Unicode, request target, NTLM, extended session security, target info present. */
    private static final int CHALLENGE_FLAGS = 0x00000001 | 0x00000004 | 0x00000200 | 0x00080000 | 0x00800000;

    private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.US_ASCII);

    private Ntlm()
    {
    }

    /**
     * The message type (1, 2 or 3) of an NTLM message; 0 when it is not one.
     */
    static int type(byte[] message)
    {
        if (message.length < 12 || !Arrays.equals(SIGNATURE, Arrays.copyOf(message, 8)))
        {
            return 0;
        }
        return le(message).getInt(8);
    }

    /**
     * The CHALLENGE message for a server challenge of 8 bytes, naming the target given.
     */
    static byte[] challenge(byte[] serverChallenge, String target)
    {
        byte[] name = target.getBytes(StandardCharsets.UTF_16LE);
        // Target information: MsvAvNbDomainName, then MsvAvEOL.
        ByteBuffer info = le(ByteBuffer.allocate(name.length + 8));
        info.putShort((short) 2).putShort((short) name.length).put(name).putInt(0);
        ByteBuffer msg = le(ByteBuffer.allocate(48 + name.length + info.capacity()));
        msg.put(SIGNATURE).putInt(2);
        msg.putShort((short) name.length).putShort((short) name.length).putInt(48);
        msg.putInt(CHALLENGE_FLAGS).put(serverChallenge).putLong(0);
        msg.putShort((short) info.capacity()).putShort((short) info.capacity()).putInt(48 + name.length);
        msg.put(name).put(info.array());
        return msg.array();
    }

    /**
     * Whether an AUTHENTICATE message names the user (case ignored) and carries an NTLMv2 answer
     * to the server challenge that only the password gives.
     */
    static boolean verify(byte[] message, byte[] serverChallenge, String user, String password)
    {
        try
        {
            ByteBuffer msg = le(message);
            boolean unicode = (msg.getInt(60) & 1) != 0;
            byte[] ntAnswer = field(message, 20);
            String domain = text(field(message, 28), unicode);
            String sentUser = text(field(message, 36), unicode);
            if (!sentUser.equalsIgnoreCase(user) || ntAnswer.length <= 24)
            {
                return false;
            }
            byte[] ntHash = md4(password.getBytes(StandardCharsets.UTF_16LE));
            byte[] key = hmacMd5(ntHash, (sentUser.toUpperCase(Locale.ROOT) + domain).getBytes(StandardCharsets.UTF_16LE));
            byte[] blob = Arrays.copyOfRange(ntAnswer, 16, ntAnswer.length);
            byte[] proof = hmacMd5(key, ByteBuffer.allocate(8 + blob.length).put(serverChallenge).put(blob).array());
            return MessageDigest.isEqual(proof, Arrays.copyOf(ntAnswer, 16));
        }
        catch (RuntimeException e)
        {
            // a field points outside the message
            return false;
        }
    }

    private static ByteBuffer le(ByteBuffer buffer)
    {
        return buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    private static ByteBuffer le(byte[] bytes)
    {
        return le(ByteBuffer.wrap(bytes));
    }

    /**
     * The bytes of the security buffer (length, allocated length, offset) at the position given.
     */
    private static byte[] field(byte[] message, int at)
    {
        ByteBuffer msg = le(message);
        int length = msg.getShort(at) & 0xFFFF;
        int offset = msg.getInt(at + 4);
        return Arrays.copyOfRange(message, offset, Math.addExact(offset, length));
    }

    private static String text(byte[] bytes, boolean unicode)
    {
        return new String(bytes, unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
    }

    private static byte[] hmacMd5(byte[] key, byte[] data)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD4 (RFC 1320), which the JDK does not offer; it gives the NT hash of the password.
     */
    static byte[] md4(byte[] input)
    {
        int length = (input.length + 8) / 64 * 64 + 64;
        ByteBuffer padded = le(ByteBuffer.allocate(length)).put(input).put((byte) 0x80);
        padded.putLong(length - 8, (long) input.length * 8);
        int[] h = { 0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476 };
        int[] x = new int[16];
        int[] order3 = { 0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 };
        int[][] shifts = { { 3, 7, 11, 19 }, { 3, 5, 9, 13 }, { 3, 9, 11, 15 } };
        for (int block = 0; block < length; block += 64)
        {
            for (int i = 0; i < 16; i++)
            {
                x[i] = padded.getInt(block + 4 * i);
            }
            int a = h[0];
            int b = h[1];
            int c = h[2];
            int d = h[3];
            for (int step = 0; step < 48; step++)
            {
                int i = step % 16;
                int f;
                if (step < 16)
                {
                    f = ((b & c) | (~b & d)) + x[i];
                }
                else if (step < 32)
                {
                    f = ((b & c) | (b & d) | (c & d)) + x[i % 4 * 4 + i / 4] + 0x5a827999;
                }
                else
                {
                    f = (b ^ c ^ d) + x[order3[i]] + 0x6ed9eba1;
                }
                int t = Integer.rotateLeft(a + f, shifts[step / 16][i % 4]);
                a = d;
                d = c;
                c = b;
                b = t;
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        ByteBuffer digest = le(ByteBuffer.allocate(16));
        for (int word : h)
        {
            digest.putInt(word);
        }
        return digest.array();
    }
}
