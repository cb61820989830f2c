/*
 * Turns a Serializable into text and back. Java object serialization produces bytes, and each byte
 * becomes two letters from a to p, one per 4-bit half, high half first. deserialize reverses both
 * steps. Null or empty text maps to null and a null object maps to the empty string, so null
 * survives a round trip.
 */
package app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class HexSerializer {

    public static byte[] hexToBytes(String str) {
        byte[] result = new byte[str.length() / 2];
        for (int i = 0; i < str.length(); i = i + 2) {
            // Each letter minus 'a' gives 0 to 15, and the input must have even length; "pp" gives
            // 15<<4 = 240 as a byte, then adding 15 wraps it to -1.
            result[i / 2] = (byte) ((str.charAt(i) - 'a') << 4);
            result[i / 2] += (str.charAt(i + 1) - 'a');
        }
        return result;
    }

    public static Object deserialize(final String hexSerializedObject) throws IOException, ClassNotFoundException {
        if (hexSerializedObject == null || hexSerializedObject.length() == 0) {
            return null;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(hexToBytes(hexSerializedObject));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        Object result = objectInputStream.readObject();
        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xF drops the sign bits that >> copies in for negative bytes: -1 >> 4 stays -1
            // and masks to 15, giving 'p'; a byte 0x3C gives "dm".
            result.append((char) (((bytes[i] >> 4) & 0xF) + ('a')));
            result.append((char) (((bytes[i]) & 0xF) + ('a')));
        }
        return result.toString();
    }

    public static String serializeToHex(final Serializable objectToSerialize) throws IOException {
        if (objectToSerialize == null) {
            return "";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(objectToSerialize);
        // Closing flushes the object stream into the byte buffer before it is read.
        objectOutputStream.close();
        return bytesToHex(byteArrayOutputStream.toByteArray());
    }
}
