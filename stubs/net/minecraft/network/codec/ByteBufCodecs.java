// Stand-in for the host's net.minecraft.network.codec.ByteBufCodecs: codecs for plain values on a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public interface ByteBufCodecs {

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    /** An int in 7-bit groups, low group first, high bit set on all but the last byte; at most 5 bytes. */
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    });

    /** UTF-8 bytes after their VarInt count; a string over maxLength characters fails both ways. */
    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> {
            if (s.length() > maxLength) {
                throw new IllegalArgumentException("String too long (" + s.length() + " > " + maxLength + ")");
            }
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int size = VAR_INT.decode(buf);
            if (size < 0 || size > maxLength * 3 || size > buf.readableBytes()) {
                throw new IllegalStateException("Bad string length " + size + " (max " + maxLength + ")");
            }
            String s = buf.readCharSequence(size, StandardCharsets.UTF_8).toString();
            if (s.length() > maxLength) {
                throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
            }
            return s;
        });
    }
}
