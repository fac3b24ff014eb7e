/*
 * Defines a nano-protobuf message type inside an interface. ProtoMessage keeps named public fields
 * with defaults (type 1, empty strings, a shared empty array for each message array, empty counts,
 * false flags), and equals and hashCode cover all of them plus unknownFieldData. mergeFrom assigns
 * no named field; every tag read goes to unknownFieldData. As a result, fresh instances parsed
 * from input keep their named defaults and compare equal only when their stored unknown fields are
 * equal.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

@SuppressWarnings("StaticInitializerReferencesSubClass")
public interface ProtoSchemas {
    final class ProtoMessage extends ExtendableMessageNano<ProtoMessage> {
        /**
         * This zero-length array is shared by every instance as the default for the four
         * message-array fields; having no elements, it cannot be changed through any of them.
         */
        public static final ProtoMessage[] EMPTY_ARRAY = new ProtoMessage[0];

        public int type = 1;
        public String name = "";
        public ProtoMessage[] children = EMPTY_ARRAY;
        public ProtoMessage[] properties = EMPTY_ARRAY;
        public ProtoMessage[] attributes = EMPTY_ARRAY;
        public String description = "";
        public String label = "";
        public long timestamp = 0L;
        public boolean enabled = false;
        public ProtoMessage[] frames = EMPTY_ARRAY;
        public String tag = "";
        public int[] counts = WireFormatNano.EMPTY_INT_ARRAY;
        public boolean flagged = false;

        @SuppressWarnings("ConstantConditions")
        @Override
        public final boolean equals(final Object object) {
            if (object == this) return true;
            if (!(object instanceof ProtoMessage)) return false;
            ProtoMessage message = (ProtoMessage) object;
            if (type != message.type) return false;
            // Strings compare null-aware, so null equals only null, and "" differs from null.
            if (!(name == null ? message.name == null : name.equals(message.name))) return false;
            // Arrays.equals compares element by element with ProtoMessage.equals, so nested
            // messages are compared recursively.
            if (!Arrays.equals(children, message.children)) return false;
            if (!Arrays.equals(properties, message.properties)) return false;
            if (!Arrays.equals(attributes, message.attributes)) return false;
            if (!(description == null ? message.description == null : description.equals(message.description))) return false;
            if (!(label == null ? message.label == null : label.equals(message.label))) return false;
            if (timestamp != message.timestamp) return false;
            if (enabled != message.enabled) return false;
            if (!Arrays.equals(frames, message.frames)) return false;
            if (!(tag == null ? message.tag == null : tag.equals(message.tag))) return false;
            if (!Arrays.equals(counts, message.counts)) return false;
            if (flagged != message.flagged) return false;
            // Unknown fields take part in equality, which matters because parsed data ends up only
            // there.
            if (!(this.unknownFieldData == null
                    ? message.unknownFieldData == null
                    : this.unknownFieldData.equals(message.unknownFieldData))) return false;
            return true;
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public final int hashCode() {
            int result = 17;
            result = 31 * result + this.type;
            result = 31 * result + (this.name == null ? 0 : this.name.hashCode());
            // 数组为 null 时只乘以 31；非 null 时逐个元素累加
            if (this.children == null) {
                result = 31 * result;
            } else {
                for (ProtoMessage child : this.children) {
                    result = 31 * result + (child == null ? 0 : child.hashCode());
                }
            }
            if (this.properties == null) {
                result = 31 * result;
            } else {
                for (ProtoMessage property : this.properties) {
                    result = 31 * result + (property == null ? 0 : property.hashCode());
                }
            }
            if (this.attributes == null) {
                result = 31 * result;
            } else {
                for (ProtoMessage attribute : this.attributes) {
                    result = 31 * result + (attribute == null ? 0 : attribute.hashCode());
                }
            }
            result = 31 * result + (this.description == null ? 0 : this.description.hashCode());
            result = 31 * result + (this.label == null ? 0 : this.label.hashCode());
            // The long is folded by XOR of its two halves, e.g. 1L << 32 hashes the same as 1.
            result = 31 * result + (int) (this.timestamp ^ (this.timestamp >>> 32));
            // Booleans add 1 for true and 2 for false, rather than 0 and 1.
            result = 31 * result + (this.enabled ? 1 : 2);
            if (this.frames == null) {
                result = 31 * result;
            } else {
                for (ProtoMessage frame : this.frames) {
                    result = 31 * result + (frame == null ? 0 : frame.hashCode());
                }
            }
            result = 31 * result + (this.tag == null ? 0 : this.tag.hashCode());
            if (this.counts == null) {
                result = 31 * result;
            } else {
                for (int count : this.counts) {
                    result = 31 * result + count;
                }
            }
            result = 31 * result + (this.flagged ? 1 : 2);
            result = 31 * result + (this.unknownFieldData != null ? this.unknownFieldData.hashCode() : 0);
            return result;
        }

        public ProtoMessage() {
        }

        /**
         * This copy declares no field numbers, so every field read is kept in unknownFieldData,
         * which writeTo writes back unchanged.
         */
        @Override
        public ProtoMessage mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Reads tags until readTag returns 0 at the end of input or storeUnknownField returns
            // false, and returns this in both cases.
            while (true) {
                int tag = input.readTag();
                if (tag == 0 || !storeUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

}
