// Stand-in for Minecraft's ByteBufCodecs: VarInts and VarInt-length-prefixed UTF-8 strings on a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/**
 * Offers only VarInts and UTF-8 strings of up to 32767 characters, far fewer codecs than the
 * game's class, and string errors surface as IllegalStateException where the game throws netty's
 * DecoderException or EncoderException.
 */
public class ByteBufCodecs {

    private static final int MAX_STRING_LENGTH = 32767;

    /** Seven bits a byte, low bits first; the high bit says another byte follows. At most five bytes. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(ByteBuf buf) {
            int value = 0;
            for (int i = 0; i < 5; i++) {
                byte b = buf.readByte();
                value |= (b & 0x7F) << (7 * i);
                if ((b & 0x80) == 0) return value;
            }
            throw new IllegalStateException("VarInt too big");
        }

        @Override
        public void encode(ByteBuf buf, Integer value) {
            int v = value;
            while ((v & ~0x7F) != 0) {
                buf.writeByte((v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte(v);
        }
    };

    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buf) {
            int length = VAR_INT.decode(buf);
            if (length < 0 || length > MAX_STRING_LENGTH * 3 || length > buf.readableBytes()) {
                throw new IllegalStateException("Bad string length " + length);
            }
            String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
            if (s.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too long");
            return s;
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            if (value.length() > MAX_STRING_LENGTH) throw new IllegalStateException("String too long");
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };
}
