/*
 * Part of the MongoDB stand-in: MongoDB accepts a document that holds the same field twice (Jackson
 * writes a polymorphic "type" both as the type id and as the field of that name), and reading it
 * back gives the last value. mongo-java-server refuses such a document, so this filter, first in each
 * connection's pipeline, keeps one value a field (the last, at the place of the first) in the
 * documents of OP_MSG and OP_QUERY requests before the server decodes them.
 * Not part of the program.
 */
package stubs.mongo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.bson.BsonBinaryReader;
import org.bson.BsonBinaryWriter;
import org.bson.BsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.io.BasicOutputBuffer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

final class DuplicateFieldFilter extends ByteToMessageDecoder {

	private static final int OP_QUERY = 2004;
	private static final int OP_MSG = 2013;
	private static final BsonDocumentCodec CODEC = new BsonDocumentCodec();

	@Override
	protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
		if (in.readableBytes() < 4) {
			return;
		}
		int length = in.getIntLE(in.readerIndex());
		if (in.readableBytes() < length) {
			return;
		}
		byte[] message = new byte[length];
		in.readBytes(message);
		out.add(Unpooled.wrappedBuffer(rewrite(message)));
	}

	private static byte[] rewrite(byte[] message) {
		ByteBuffer in = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
		int opCode = in.getInt(12);
		BasicOutputBuffer out = new BasicOutputBuffer();
		out.writeBytes(message, 0, 16);
		int position = 16;
		if (opCode == OP_MSG) {
			int flags = in.getInt(position);
			int end = (flags & 1) != 0 ? message.length - 4 : message.length;
			out.writeBytes(message, position, 4);
			position += 4;
			while (position < end) {
				byte kind = message[position++];
				out.writeByte(kind);
				if (kind == 0) {
					position = copyDocument(message, position, out);
				} else {
					int sectionEnd = position + in.getInt(position);
					int sizeAt = out.getPosition();
					out.writeInt32(0);
					int nameEnd = cStringEnd(message, position + 4);
					out.writeBytes(message, position + 4, nameEnd - position - 4);
					position = nameEnd;
					while (position < sectionEnd) {
						position = copyDocument(message, position, out);
					}
					out.writeInt32(sizeAt, out.getPosition() - sizeAt);
				}
			}
			out.writeBytes(message, end, message.length - end);
		} else if (opCode == OP_QUERY) {
			int nameEnd = cStringEnd(message, position + 4);
			out.writeBytes(message, position, nameEnd + 8 - position);
			position = nameEnd + 8;
			while (position < message.length) {
				position = copyDocument(message, position, out);
			}
		} else {
			return message;
		}
		out.writeInt32(0, out.getPosition());
		return out.toByteArray();
	}

	/** Writes the document at position with one value a field; returns the position after it. */
	private static int copyDocument(byte[] message, int position, BasicOutputBuffer out) {
		int size = ByteBuffer.wrap(message, position, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		ByteBuffer document = ByteBuffer.wrap(message, position, size).slice().order(ByteOrder.LITTLE_ENDIAN);
		BsonDocument decoded = CODEC.decode(new BsonBinaryReader(document), DecoderContext.builder().build());
		CODEC.encode(new BsonBinaryWriter(out), decoded, EncoderContext.builder().build());
		return position + size;
	}

	/** Position just after the zero byte ending the C string at position. */
	private static int cStringEnd(byte[] message, int position) {
		while (message[position] != 0) {
			position++;
		}
		return position + 1;
	}
}
