/*
 * Converts between Java objects, files, ByteBuffers and byte arrays, and also holds a dp-to-pixel
 * helper. Object conversion uses Java serialization over in-memory streams. The file helpers read
 * or copy with fixed-size buffers and print their exceptions instead of throwing them. The
 * ByteBuffer helpers copy content, and deepCopy restores the source's position and limit
 * afterwards. The short and byte converters put the high byte first. Every method is static, and
 * none of them shares state.
 */
package com.mivivel.voice.business.realtime.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteUtil {

    /**
     * The flush before toByteArray pushes any buffered block data into the byte stream, so the
     * array is complete. If the object graph holds a member that cannot be serialized, writeObject
     * throws NotSerializableException.
     */
    public static byte[] getBytes(Serializable data) throws IOException {
        byte[] bytes;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);

        objectOutputStream.writeObject(data);
        objectOutputStream.flush();
        bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        objectOutputStream.close();

        return bytes;
    }
    /**
     * Same steps as the Serializable overload. Overload resolution picks this one only when the
     * argument's static type is not Serializable.
     */
    public static byte[] getBytes(Object data) throws IOException {
        byte[] bytes;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);

        objectOutputStream.writeObject(data);
        objectOutputStream.flush();
        bytes = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        objectOutputStream.close();

        return bytes;
    }
    /**
     * The returned buffer has position 0 and a limit equal to the serialized length.
     */
    public static ByteBuffer getByteBuffer(Object data) throws IOException {
        return ByteBuffer.wrap(getBytes(data));
    }
    /**
     * Reverses getBytes by reading one object from the array. It throws ClassNotFoundException if
     * the stored class cannot be loaded, and an IOException on truncated or non-serialized input.
     */
    public static Object getObject(byte[] data) throws IOException, ClassNotFoundException {
        Object object = null;
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                data);
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);

        object = objectInputStream.readObject();
        byteArrayInputStream.close();
        objectInputStream.close();

        return object;
    }
    /**
     * Reads the whole file into memory in 1000-byte chunks. It returns null, after printing the
     * stack trace, if the file is missing or a read fails.
     */
    public static byte[] getBytesForPath(String path)  {
        FileInputStream inputStream = null;
        try{
            inputStream = new FileInputStream(new File(path));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1000);
            byte[] bytes = new byte[1000];
            int n;
            while ((n = inputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, n);
            }
            inputStream.close();
            byteArrayOutputStream.close();
            return byteArrayOutputStream.toByteArray();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
    /**
     * Copies from index 0 up to the original's limit, whatever its current position. The original
     * is left rewound to 0, not at its earlier position. After flip, the clone reads from 0 up to
     * the number of bytes copied.
     */
    public static ByteBuffer clone(ByteBuffer original) {
        ByteBuffer clone = ByteBuffer.allocate(original.capacity());
        ((Buffer) original).rewind();//copy from the beginning
        clone.put(original);
        ((Buffer) original).rewind();
        ((Buffer) clone).flip();
        return clone;
    }
    /**
     * Splits each short into two bytes, high byte first. For example, 0x1234 becomes 0x12 then
     * 0x34, so the output is twice the input length.
     */
    public static byte[] toByteArray(short[] data)
    {
        int dataLen = data.length;
        byte[] retData = new byte[dataLen << 1];
        for (int i=0 ; i < dataLen ; ++i) {
            retData[i << 1]       = (byte)(data[i] >> 8);
            retData[(i << 1) + 1] = (byte) data[i];
        }

        return retData;
    }
    /**
     * Joins byte pairs into shorts, high byte first. The low byte is masked with 0xff so its sign
     * bit does not spread into the high bits: 0x12 and 0xF0 give 0x12F0. An odd trailing byte is
     * dropped because the length is halved by a shift.
     */
    public static short[] toShortArray(byte[] data)
    {
        short[] retData = new short[data.length >> 1];
        for (int i=0 ; i < retData.length ; ++i) {
            retData[i] = (short)((data[i << 1] << 8) | (data[(i << 1) + 1] & 0xff));
        }

        return retData;
    }
    /**
     * Copies the bytes from position to limit and moves the position to the limit. A read-only
     * buffer yields null.
     */
    public static byte[] conver(ByteBuffer buf) {
        byte[] bytes;
        int oldPosition = buf.position();
        bytes = new byte[buf.limit() - oldPosition];
        if (buf.isReadOnly())
            return null;

            buf.get(bytes);

        return bytes;
    }

    /**
     * Replaces newPath with a byte copy of oldPath. An existing target is deleted and recreated
     * first, so append mode writes into an empty file. A missing source is caught by the outer
     * catch after the target has already been emptied.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            File file2 = new File(oldPath);
            File file1 = new File(newPath);
            if (!file1.exists()) {
                file1.createNewFile();
            }else{
                file1.delete();
                file1.createNewFile();
            }
            FileInputStream in = new FileInputStream(file2);
            FileOutputStream out;
            try {
                out = new FileOutputStream(file1, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                in.close();
                return;
            }
            byte[] buffer=new byte[1024];
            while(true){
                int len = in.read(buffer);
                if (len == -1) {
                    //表示获取到了文件的末尾
                    break;
                }
                try {
                    out.write(buffer, 0, len);
                } catch (IOException e) {
                    e.printStackTrace();
                    out.close();
                    in.close();
                    return;
                }
            }
            in.close();
            out.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Copies src's remaining bytes into target, allocating exactly that size when target is null.
     * It then flips target for reading and puts back src's position and limit, so src looks
     * unread. A supplied target with less room throws BufferOverflowException.
     */
    public static ByteBuffer deepCopy(ByteBuffer src, ByteBuffer target) {
        int pos = src.position(), lim = src.limit();
        if (target == null)
            target = ByteBuffer.allocate(src.remaining());
        target.put(src);
        ((Buffer) target).flip();
        ((Buffer) src).position(pos);
        ((Buffer) src).limit(lim);
        return target;
    }
    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
     * 10dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
