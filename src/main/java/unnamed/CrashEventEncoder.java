/*
 * Serializes crash-session data in protobuf wire format straight into a caller's
 * CodedOutputStream, without building message objects. writeTimestampedId writes fields 1 to 3 at
 * the writer's current level, and each other public method writes one length-delimited field
 * numbered 6, 7, 8, 9 or 10. A nested message needs its byte length before its body, so each one
 * is done in two passes. First the compute calls and sizeOf helpers add up exactly the bytes that
 * the matching write steps emit; then the tag, the varint length and the fields follow. Only two
 * immutable constants are shared, and every write step must stay in step with its sizing
 * counterpart.
 */
package unnamed;

import android.app.ActivityManager;
import android.os.Build;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.util.List;
import java.util.Map;

/**
 * 崩溃会话数据的二进制编码器。
 * <p>以 protobuf 线格式写入 CodedOutputStream：每个嵌套消息先计算并写出长度，再逐字段写出内容。</p>
 */
final class CrashEventEncoder {
    /** 固定写入的字符串 "0" */
    private static final ByteString zeroId = ByteString.copyFromUtf8("0");

    /** 提供额外字符串时一并写入的固定值 */
    private static final ByteString unityFramework = ByteString.copyFromUtf8("Unity");

    // ------------------------------------------------------------------------
    // 会话时间戳与会话身份
    // ------------------------------------------------------------------------

    /**
     * 写入基础会话时间戳和会话 ID
     */
    public static void writeTimestampedId(
            CodedOutputStream writer,
            String sessionId,
            String generator,
            long timestamp) throws Exception {
        // No enclosing tag or length prefix is written, so fields 1 to 3 go straight into whatever
        // message level the writer is at. The timestamp is encoded as unsigned, so a negative
        // value would cost 11 bytes.
        writer.writeBytes(1, ByteString.copyFromUtf8(generator));					// generator: 字符串
        writer.writeBytes(2, ByteString.copyFromUtf8(sessionId));				// sessionId: 字符串
        writer.writeUInt64(3, timestamp);								// timestamp: 长整型
    }

    /**
     * 写入字段 6 的嵌套消息：一个必填字符串与两个可选字符串
     */
    public static void writeSessionIdentity(
            CodedOutputStream writer,
            String installationId,
            String userName,
            String documentVersion) throws Exception {
        // A null installationId becomes the empty string, so field 1 is written on every call and
        // costs 2 bytes (tag plus zero length) when empty. userName and documentVersion drop their
        // fields entirely when null.
        String nonNullSession = installationId == null ? "" : installationId;
        ByteString sessionProto = ByteString.copyFromUtf8(nonNullSession);						// 必填占位
        ByteString userProto = toStringProto(userName);
        ByteString docProto = toStringProto(documentVersion);

        // 计算消息总长度（考虑可选字段是否存在）
        int sessionLength = CodedOutputStream.computeBytesSize(1, sessionProto);
        // Example: installationId "abc", userName null and documentVersion "1" give 1+1+3 = 5 plus
        // 1+1+1 = 3, a length of 8 written as a one-byte varint.
        if (userName != null) {
            sessionLength += CodedOutputStream.computeBytesSize(2, userProto);
        }
        if (documentVersion != null) {
            sessionLength += CodedOutputStream.computeBytesSize(3, docProto);
        }

        // Wire type 2 marks a length-delimited field; the varint that follows must equal the bytes
        // of the writes below, which repeat the same two null checks used in the sum.
        writer.writeTag(6, 2);
        writer.writeRawVarint32(sessionLength);

        writer.writeBytes(1, sessionProto);
        if (userName != null) {
            writer.writeBytes(2, userProto);
        }
        if (documentVersion != null) {
            writer.writeBytes(3, docProto);
        }
    }

    // ------------------------------------------------------------------------
    // 字段 7 的消息编码
    // ------------------------------------------------------------------------

    /**
     * 写入字段 7 的嵌套消息：若干字符串、字段 5 的嵌套字符串消息、
     * 可选的固定标识与附加字符串，以及枚举字段 10。
     */
    public static void writeAppInfo(
            CodedOutputStream writer,
            String packageName,
            String apiKey,
            String versionCode,
            String versionName,
            String installId,
            int deliveryMechanism,
            String unityVersion) throws Exception {
        // These five strings are encoded with no null check and written on every call; only
        // unityVersion is optional.
        ByteString packageNameProto = ByteString.copyFromUtf8(packageName);
        ByteString apiKeyProto = ByteString.copyFromUtf8(apiKey);
        ByteString versionCodeProto = ByteString.copyFromUtf8(versionCode);
        ByteString versionNameProto = ByteString.copyFromUtf8(versionName);
        ByteString installIdProto = ByteString.copyFromUtf8(installId);
        // unityVersionProto stays null unless unityVersion is given, and it is only used under the
        // same unityVersion check.
        ByteString unityVersionProto = unityVersion != null ? ByteString.copyFromUtf8(unityVersion) : null;

        // Only the tag is written here; nothing else may reach writer before the varint length
        // that follows the sum.
        writer.writeTag(7, 2);

        // 计算消息总长度，用于前置长度字段
        int appInfoLength = 0;
        // Each computeBytesSize term is tag + varint length + content, e.g. a package name "a.b"
        // costs 1 + 1 + 3 = 5.
        appInfoLength += CodedOutputStream.computeBytesSize(1, packageNameProto);
        appInfoLength += CodedOutputStream.computeBytesSize(2, versionCodeProto);
        appInfoLength += CodedOutputStream.computeBytesSize(3, versionNameProto);
        int apiKeyLength = sizeOfString(apiKeyProto);
        // Field 5 is a nested message holding apiKey as its own field 1, so its size adds its tag
        // and length prefix. Example: apiKey "abc" gives an inner size of 1+1+3=5, and 5+1+1=7
        // bytes in total.
        appInfoLength += apiKeyLength + (CodedOutputStream.computeTagSize(5) + CodedOutputStream.computeRawVarint32Size(apiKeyLength));
        appInfoLength += CodedOutputStream.computeBytesSize(6, installIdProto);
        // Fields 8 and 9 come as a pair: with a unityVersion, both the fixed unityFramework string
        // and the version are counted and later written; without one, neither appears.
        if (unityVersion != null) {
            appInfoLength += CodedOutputStream.computeBytesSize(8, unityFramework);
            appInfoLength += CodedOutputStream.computeBytesSize(9, unityVersionProto);
        }
        // computeEnumSize sizes deliveryMechanism as a signed int varint, so 0 to 127 costs 2
        // bytes with the tag, while any negative value costs 11.
        appInfoLength += CodedOutputStream.computeEnumSize(10, deliveryMechanism);

        // The fields written after this length must be exactly those summed above, under the same
        // unityVersion condition.
        writer.writeRawVarint32(appInfoLength);

        writer.writeBytes(1, packageNameProto);
        writer.writeBytes(2, versionCodeProto);
        writer.writeBytes(3, versionNameProto);
        // This must mirror the field 5 size computed above: tag, inner size, then apiKey as inner
        // field 1.
        writer.writeTag(5, 2);
        writer.writeRawVarint32(sizeOfString(apiKeyProto));
        writer.writeBytes(1, apiKeyProto);
        writer.writeBytes(6, installIdProto);

        if (unityVersion != null) {
            writer.writeBytes(8, unityFramework);
            writer.writeBytes(9, unityVersionProto);
        }
        writer.writeEnum(10, deliveryMechanism);
    }

    // ------------------------------------------------------------------------
    // 系统信息
    // ------------------------------------------------------------------------

    /**
     * 编码系统基础信息（字段 8）：固定枚举值 3、Build.VERSION.RELEASE、Build.VERSION.CODENAME 与一个布尔值
     */
    public static void writeOsInfo(CodedOutputStream writer, boolean rooted) throws Exception {
        // RELEASE and CODENAME are encoded once, and the same ByteStrings serve both passes.
        // Example: RELEASE "9" and CODENAME "REL" give 2 (enum 3) + 3 + 5 + 2 (bool) = 12.
        ByteString majorVersion = ByteString.copyFromUtf8(Build.VERSION.RELEASE);
        ByteString minorVersion = ByteString.copyFromUtf8(Build.VERSION.CODENAME);

        int msgLength = 0;
        msgLength += CodedOutputStream.computeEnumSize(1, 3);
        msgLength += CodedOutputStream.computeBytesSize(2, majorVersion);
        msgLength += CodedOutputStream.computeBytesSize(3, minorVersion);
        msgLength += CodedOutputStream.computeBoolSize(4, rooted);

        writer.writeTag(8, 2);
        writer.writeRawVarint32(msgLength);

        // The enum value must be the same constant that computeEnumSize counted above; a value of
        // 128 or more would need one more byte.
        writer.writeEnum(1, 3);
        writer.writeBytes(2, majorVersion);
        writer.writeBytes(3, minorVersion);
        writer.writeBool(4, rooted);
    }

    // ------------------------------------------------------------------------
    // 设备信息
    // ------------------------------------------------------------------------

    /**
     * 编码字段 9 的设备信息消息，deviceIds 的每一项写为字段 11 的独立嵌套消息
     */
    public static void writeDeviceInfo(
            CodedOutputStream writer,
            String appBundleId,
            int architecture,
            String model,
            int processorCount,
            long totalMemory,
            long diskSpace,
            boolean emulator,
            Map<Attributes.AttributeKey, String> deviceIds,
            int state,
            String manufacturer,
            String product) throws Exception {
        // Only appBundleId is encoded unconditionally; model, manufacturer and product become null
        // through toStringProto when absent, and their fields 4, 13 and 14 are then skipped in
        // both passes.
        ByteString bundleProto = ByteString.copyFromUtf8(appBundleId);
        ByteString manufacturerProto = toStringProto(manufacturer);
        ByteString modelProto = toStringProto(model);
        ByteString productProto = toStringProto(product);

        // 计算内容总长度
        int deviceInfoLength = 0;
        // Fields 2, 8 and 9 are neither counted nor written by this method.
        deviceInfoLength += CodedOutputStream.computeBytesSize(1, bundleProto);
        deviceInfoLength += CodedOutputStream.computeEnumSize(3, architecture);

        // model is counted as field 4 only when non-null.
        deviceInfoLength += modelProto == null ? 0 : CodedOutputStream.computeBytesSize(4, modelProto);

        // computeUInt32Size treats processorCount as unsigned: 8 costs 2 bytes with the tag, while
        // a negative count would be sized as a large unsigned value, 6 bytes.
        deviceInfoLength += CodedOutputStream.computeUInt32Size(5, processorCount);
        // totalMemory and diskSpace are uint64 varints, e.g. a value of 2^32 needs 5 varint bytes,
        // 6 with the tag.
        deviceInfoLength += CodedOutputStream.computeUInt64Size(6, totalMemory);

        deviceInfoLength += CodedOutputStream.computeUInt64Size(7, diskSpace);

        deviceInfoLength += CodedOutputStream.computeBoolSize(10, emulator);

        // A null deviceIds adds nothing; otherwise each entry costs its own tag 11, length prefix
        // and body.
        if (deviceIds != null) {
            for (Map.Entry<Attributes.AttributeKey, String> entry : deviceIds.entrySet()) {
                int entryLength = sizeOfMapEntry(entry.getKey(), entry.getValue());
                // Example: a key whose protobufIndex is 1 with the value "abc" gives an entry body
                // of 2 + 5 = 7, so 7 + 1 + 1 = 9 bytes join the outer sum.
                deviceInfoLength += entryLength + (CodedOutputStream.computeTagSize(11) + CodedOutputStream.computeRawVarint32Size(entryLength));
            }
        }

        deviceInfoLength += CodedOutputStream.computeUInt32Size(12, state);

        deviceInfoLength += manufacturerProto == null ? 0 : CodedOutputStream.computeBytesSize(13, manufacturerProto);

        deviceInfoLength += productProto == null ? 0 : CodedOutputStream.computeBytesSize(14, productProto);

        // Tag 9 and the length go out only after every term, each deviceIds entry included, has
        // been summed.
        writer.writeTag(9, 2);
        writer.writeRawVarint32(deviceInfoLength);

        writer.writeBytes(1, bundleProto);
        writer.writeEnum(3, architecture);

        if (modelProto != null) {
            writer.writeBytes(4, modelProto);
        }
        writer.writeUInt32(5, processorCount);

        writer.writeUInt64(6, totalMemory);

        writer.writeUInt64(7, diskSpace);

        writer.writeBool(10, emulator);

        // 写入 deviceIds（每个 entry 作为独立的嵌套消息流式写出）
        if (deviceIds != null) {
            // deviceIds is iterated twice, once for sizing and once for writing; it must not change
            // in between, or the lengths will not match the entries written.
            for (Map.Entry<Attributes.AttributeKey, String> entry : deviceIds.entrySet()) {
                writer.writeTag(11, 2);
                writer.writeRawVarint32(sizeOfMapEntry(entry.getKey(), entry.getValue()));
                // protobufIndex goes out as enum field 1 and the value as bytes field 2, the same
                // two terms that sizeOfMapEntry adds; the value is UTF-8 encoded again here.
                writer.writeEnum(1, entry.getKey().protobufIndex);
                writer.writeBytes(2, ByteString.copyFromUtf8(entry.getValue()));
            }
        }

        writer.writeUInt32(12, state);

        // manufacturer and product are written only when non-null, matching the size terms
        // for fields 13 and 14.
        if (manufacturerProto != null) {
            writer.writeBytes(13, manufacturerProto);
        }

        if (productProto != null) {
            writer.writeBytes(14, productProto);
        }
    }

    // ------------------------------------------------------------------------
    // 会话事件编码
    // ------------------------------------------------------------------------

    /**
     * 编码字段 10 的会话事件：时间戳、事件类型、事件头（线程、异常、键值对）、设备状态与可选的附加数据。
     */
    public static void writeSessionEvent(
            CodedOutputStream writer,
            long timestamp,
            String eventType,
            ThrowableInfo throwable,
            Thread crashedThread,
            StackTraceElement[] crashedFrames,
            Thread[] threads,
            List<StackTraceElement[]> threadFrames,
            Map<String, String> commonInfo,
            CrashDataSource log,
            ActivityManager.RunningAppProcessInfo appStatus,
            int orientationField,
            String bundleId,
            String buildId,
            Float batteryLevel,
            int availableMemory,
            boolean accAvailable,
            long usedMemory,
            long usedDiskSpace) throws Exception {
        // bundleId is always encoded; buildId is optional and has every dash removed first, so
        // "ab-12-cd" becomes "ab12cd" with 6 bytes of content.
        ByteString bundleIdProto = ByteString.copyFromUtf8(bundleId);
        ByteString buildIdProto = buildId == null ? null : ByteString.copyFromUtf8(buildId.replace("-", ""));
        // The payload is read before log.clear(), and clear() runs on every event whether
        // or not a payload was present.
        ByteString logProto = log.getPayload();
        if (logProto == null) {
            Logger.getLogger();
        }
        log.clear();

        // 1) 外层长度：timestamp + eventType + 各嵌套消息（带长度前缀）
        int eventLengthInBytes = 0;
        // The outer event message holds fields 1, 2, 3 and 5, plus 6 when a payload exists; field
        // 4 appears only inside the header and the device state.
        eventLengthInBytes += CodedOutputStream.computeUInt64Size(1, timestamp);
        // The sizing and writing passes each encode eventType separately, so both must use the
        // same string.
        eventLengthInBytes += CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(eventType));

        // 字段 3：事件头；8 为 cause 链的最大嵌套深度
        int headerLength = sizeOfEventHeader(
                throwable, crashedThread, crashedFrames, threads, threadFrames, 8,
                bundleIdProto, buildIdProto, commonInfo, appStatus, orientationField
        );
        // Each nested message adds its own tag and varint length to its body, e.g. a 300-byte
        // header costs 300 + 1 + 2 = 303 bytes here.
        eventLengthInBytes += headerLength + (CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(headerLength));

        // 字段 5：设备状态
        int deviceStateLength = sizeOfDeviceState(batteryLevel, availableMemory, accAvailable, orientationField, usedMemory, usedDiskSpace);
        // sizeOfDeviceState receives the same six values, in the same order, that the field 5
        // writes use further down.
        eventLengthInBytes += deviceStateLength + (CodedOutputStream.computeTagSize(5) + CodedOutputStream.computeRawVarint32Size(deviceStateLength));

        // 字段 6：可选的附加数据
        if (logProto != null) {
            // The payload is wrapped twice, as bytes field 1 inside a message that is itself field
            // 6. Example: a 10-byte payload gives 1+1+10 = 12 inside and 12+1+1 = 14 in the event.
            int logLength = CodedOutputStream.computeBytesSize(1, logProto);
            eventLengthInBytes += logLength + (CodedOutputStream.computeTagSize(6) + CodedOutputStream.computeRawVarint32Size(logLength));
        }

        // 2) 字段 10 的外层消息
        writer.writeTag(10, 2);
        // From here on, the writes must produce exactly eventLengthInBytes bytes, made of the same
        // parts whose sizes were added above.
        writer.writeRawVarint32(eventLengthInBytes);

        // 2.1) 公共字段
        writer.writeUInt64(1, timestamp);
        writer.writeBytes(2, ByteString.copyFromUtf8(eventType));

        // 2.2) 事件头
        writer.writeTag(3, 2);
        // This is recomputed instead of reusing headerLength, so the arguments must stay identical to
        // those above for the value to match.
        writer.writeRawVarint32(sizeOfEventHeader(
                throwable, crashedThread, crashedFrames, threads, threadFrames, 8,
                bundleIdProto, buildIdProto, commonInfo, appStatus, orientationField));
        {
            // 3) 异常记录
            writer.writeTag(1, 2);
            // The payload length is recomputed from the same arguments; it covers the crashed
            // thread, the other threads, the throwable tree, field 3 and the module image, which
            // all follow inside this block.
            writer.writeRawVarint32(sizeOfEventPayload(
                    throwable, crashedThread, crashedFrames, threads, threadFrames, 8,
                    bundleIdProto, buildIdProto));

            //    3.1) 当前异常线程
            writeThread(writer, crashedThread, crashedFrames, 4, true);

            //    3.2) 其余线程
            int threadsCount = threads.length;
            // threadFrames is read in step with threads, so it needs at least threads.length
            // entries, and entry i must hold the frames of threads[i]; each of these threads gets
            // frameFlag 0 and false.
            for (int i = 0; i < threadsCount; ++i) {
                writeThread(writer, threads[i], threadFrames.get(i), 0, false);
            }

            //    3.3) 异常及其 cause 链
            writeThrowable(writer, throwable, 1, 8, 2);

            //    3.4) 内容固定的字段 3
            writer.writeTag(3, 2);
            // The three fixed values written here are the ones that sizeOfFrameworkInfo counts.
            writer.writeRawVarint32(sizeOfFrameworkInfo());
            writer.writeBytes(1, zeroId);
            writer.writeBytes(2, zeroId);
            writer.writeUInt64(3, 0L);

            //    3.5) 当前模块镜像
            writer.writeTag(4, 2);
            // Fields 1 and 2 are fixed zeros; the buildId field 4 appears only for a non-null
            // buildIdProto, matching sizeOfBinaryEntry.
            writer.writeRawVarint32(sizeOfBinaryEntry(bundleIdProto, buildIdProto));
            writer.writeUInt64(1, 0L);
            writer.writeUInt64(2, 0L);
            writer.writeBytes(3, bundleIdProto);
            if (buildIdProto != null) {
                writer.writeBytes(4, buildIdProto);
            }
        }

        // 4) 自定义键值（Map）仅在存在时写入
        if (commonInfo != null && !commonInfo.isEmpty()) {
            // Every entry is its own field 2 message, with the key as field 1 and the value as
            // field 2.
            int customAttributeFieldNumber = 2;
            for (Map.Entry<String, String> entry : commonInfo.entrySet()) {
                writer.writeTag(customAttributeFieldNumber, 2);
                writer.writeRawVarint32(sizeOfKeyValue(entry.getKey(), entry.getValue()));
                writer.writeBytes(1, ByteString.copyFromUtf8(entry.getKey()));
                String value = entry.getValue();
                // A null value is written as the empty string, which sizeOfKeyValue also assumes.
                if (value == null) {
                    value = "";
                }
                writer.writeBytes(2, ByteString.copyFromUtf8(value));
            }
        }

        // 5) 进程是否处于前台之外
        if (appStatus != null) {
            // Any importance other than IMPORTANCE_FOREGROUND counts as background, e.g.
            // IMPORTANCE_VISIBLE gives true; with a null appStatus, field 3 is absent.
            boolean isBackground = (appStatus.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            writer.writeBool(3, isBackground);
        }
        // orientationField is written twice, as header field 4 and as device state field 4;
        // sizeOfEventHeader and sizeOfDeviceState count it under the same name.
        writer.writeUInt32(4, orientationField);

        // 6) 设备状态
        writer.writeTag(5, 2);
        // The length is recomputed from the same six arguments that are written below.
        writer.writeRawVarint32(sizeOfDeviceState(batteryLevel, availableMemory, accAvailable, orientationField, usedMemory, usedDiskSpace));

        // A present batteryLevel costs 5 bytes (tag plus a fixed 4-byte float); null drops field
        // 1.
        if (batteryLevel != null) {
            writer.writeFloat(1, batteryLevel.floatValue());
        }
        // availableMemory uses zigzag sint32, so -1 encodes as 1 and 64 as 128, which takes two
        // varint bytes.
        writer.writeSInt32(2, availableMemory);
        writer.writeBool(3, accAvailable);
        writer.writeUInt32(4, orientationField);
        writer.writeUInt64(5, usedMemory);
        writer.writeUInt64(6, usedDiskSpace);

        // 7) 可选的附加数据
        if (logProto != null) {
            // The inner length is recomputed as computeBytesSize(1, logProto), the same value the
            // outer sum used as logLength.
            writer.writeTag(6, 2);
            writer.writeRawVarint32(CodedOutputStream.computeBytesSize(1, logProto));
            writer.writeBytes(1, logProto);
        }
    }

    // ------------------------------------------------------------------------
    // Throwable/Stack/Thread 等复合结构的写入
    // ------------------------------------------------------------------------

    /**
     * 递归写入异常树（根/cause）；达到深度上限后只写入剩余 cause 的数量
     */
    private static void writeThrowable(
            CodedOutputStream writer,
            ThrowableInfo throwableInfo,
            int currentPosition,
            int framesLimit,
            int messageField) throws Exception {
        // 将异常写入消息的 messageField 字段
        writer.writeTag(messageField, 2);
        // The size is computed at the same depth and limit, so the prefix covers this throwable
        // together with every cause nested below it.
        writer.writeRawVarint32(sizeOfThrowable(throwableInfo, currentPosition, framesLimit));

        // className is written for every throwable as field 1; the message, when non-null, is
        // field 3, and field 2 is never used here.
        writer.writeBytes(1, ByteString.copyFromUtf8(throwableInfo.className));
        String localizedMessage = throwableInfo.message;
        if (localizedMessage != null) {
            writer.writeBytes(3, ByteString.copyFromUtf8(localizedMessage));
        }

        // 写入全部栈帧
        for (StackTraceElement frame : throwableInfo.stackTrace) {
            // Every frame of every throwable goes out as field 4 with isRootFrameFinal true.
            writeFrame(writer, 4, frame, true);
        }

        // 递归写入 cause 链；超限时仅写入剩余数量
        ThrowableInfo cause = throwableInfo.cause;
        // Example with limit 8 and a chain of 10 throwables: depths 1 to 8 are written as nested
        // messages, and at depth 8 the two causes left are reported as field 7 = 2.
        if (cause != null) {
            if (currentPosition < framesLimit) {
                writeThrowable(writer, cause, currentPosition + 1, framesLimit, 6);
            } else {
                int causeStackCount = 0;
                while (cause != null) {
                    ++causeStackCount;
                    cause = cause.cause;
                }
                // sizeOfThrowable counts this field with the same loop, so both passes agree on
                // the count.
                writer.writeUInt32(7, causeStackCount);
            }
        }
    }

    /**
     * 写入线程节点
     */
    private static void writeThread(
            CodedOutputStream writer,
            Thread thread,
            StackTraceElement[] stackFrames,
            int frameFlag,
            boolean isCrashedThread
    ) throws Exception {
        // Each thread is a field 1 message holding the name, frameFlag as field 2 and the frames
        // as repeated field 3.
        writer.writeTag(1, 2);
        writer.writeRawVarint32(sizeOfThread(thread, stackFrames, frameFlag, isCrashedThread));

        writer.writeBytes(1, ByteString.copyFromUtf8(thread.getName()));
        writer.writeUInt32(2, frameFlag);

        // isCrashedThread is passed on as isRootFrameFinal, so the crashed thread's frames carry
        // flag 4 and the others carry 0.
        for (StackTraceElement frame : stackFrames) {
            writeFrame(writer, 3, frame, isCrashedThread);
        }
    }

    /**
     * 写入单个堆栈帧。
     */
    private static void writeFrame(
            CodedOutputStream writer,
            int fieldNumber,
            StackTraceElement frame,
            boolean isRootFrameFinal
    ) throws Exception {
        writer.writeTag(fieldNumber, 2);
        writer.writeRawVarint32(sizeOfFrame(frame, isRootFrameFinal));

        // Field 1 is written for every frame: always 0 for Java frames, while for native frames
        // the clamp turns a line of -2 into 0 and keeps 17 as 17.
        if (frame.isNativeMethod()) {
            // Native 帧写入非负的行号值
            writer.writeUInt64(1, Math.max(frame.getLineNumber(), 0));
        } else {
            writer.writeUInt64(1, 0L);
        }
        // Field 2 joins class and method with a dot, e.g. class a.B with method run gives
        // "a.B.run".
        writer.writeBytes(
                2,
                ByteString.copyFromUtf8(frame.getClassName() + "." + frame.getMethodName())
        );

        // The file name is optional; without it, field 3 is skipped, and sizeOfFrame skips it the
        // same way.
        if (frame.getFileName() != null) {
            writer.writeBytes(3, ByteString.copyFromUtf8(frame.getFileName()));
        }

        // 是否写行号：Native 帧不写；Java 帧当行号大于 0 时写入
        if (!frame.isNativeMethod() && frame.getLineNumber() > 0) {
            writer.writeUInt64(4, frame.getLineNumber());
        }

        // 帧标志
        writer.writeUInt32(5, isRootFrameFinal ? 4 : 0);
    }

    // ------------------------------------------------------------------------
    // 各结构在“长度优先”流式写入下的大小计算
    // ------------------------------------------------------------------------

    /**
     * 计算字符串消息（含字段号前缀）的长度
     */
    private static int sizeOfString(ByteString value) {
        // Example: 200 bytes of content give 1 + 2 + 200 = 203, since a length of 128 or more
        // needs a two-byte varint.
        int field1 = CodedOutputStream.computeBytesSize(1, value);
        return 0 + field1;
    }

    /**
     * 计算 Map 项（MapEntry）长度
     */
    private static int sizeOfMapEntry(Attributes.AttributeKey key, String value) {
        // Mirrors the two writes per deviceIds entry in writeDeviceInfo; a negative protobufIndex
        // would cost 11 bytes for field 1.
        int field1 = CodedOutputStream.computeEnumSize(1, key.protobufIndex);
        int field2 = CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value));
        return field1 + field2;
    }

    /**
     * 计算模块镜像消息的长度
     */
    private static int sizeOfBinaryEntry(ByteString appBundleId, ByteString buildId) {
        // Fields 1 and 2 are fixed zeros at 2 bytes each; e.g. a bundle id "app" with no build id
        // totals 2 + 2 + 5 = 9.
        int field1 = CodedOutputStream.computeUInt64Size(1, 0L);
        int field2 = CodedOutputStream.computeUInt64Size(2, 0L);
        int field3 = CodedOutputStream.computeBytesSize(3, appBundleId);
        int length = 0 + field1 + field2 + field3;
        if (buildId != null) {
            int field4 = CodedOutputStream.computeBytesSize(4, buildId);
            length += field4;
        }
        return length;
    }

    /**
     * 计算异常记录的总长度。
     * <p>包含：线程（崩溃线程 + 其他），Throwable 树，固定的字段 3，以及当前模块镜像。</p>
     */
    private static int sizeOfEventPayload(
            ThrowableInfo throwable,
            Thread crashedThread,
            StackTraceElement[] crashedFrames,
            Thread[] otherThreads,
            List<StackTraceElement[]> otherFrames,
            int framesLimit,
            ByteString appBundleId,
            ByteString buildId) {
        // Each thread is a nested field 1, so its tag and the varint of its body length are added
        // to the body.
        int crashedThreadLength0 = sizeOfThread(crashedThread, crashedFrames, 4, true);
        int crashedThreadLength1 = CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(crashedThreadLength0);
        int crashedThreadLength2 = crashedThreadLength0 + crashedThreadLength1;

        int otherThreadsLength = 0;
        int otherThreadCount = otherThreads.length;
        // otherFrames.get(i) pairs with otherThreads[i], exactly as in the write loop.
        for (int i = 0; i < otherThreadCount; i++) {
            Thread thread = otherThreads[i];
            StackTraceElement[] frames = otherFrames.get(i);

            int oneThreadLength0 = sizeOfThread(thread, frames, 0, false);
            int oneThreadLength1 = CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(oneThreadLength0);
            int oneThreadLength2 = oneThreadLength0 + oneThreadLength1;

            otherThreadsLength += oneThreadLength2;
        }

        int sumLength = 0;
        sumLength += crashedThreadLength2 + otherThreadsLength;

        // 异常树
        int throwableLength0 = sizeOfThrowable(throwable, 1, framesLimit);
        int throwableLength1 = CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeRawVarint32Size(throwableLength0);
        int throwableLength2 = throwableLength0 + throwableLength1;

        // 固定的字段 3
        int frameworkInfoLength0 = sizeOfFrameworkInfo();
        int frameworkInfoLength1 = CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(frameworkInfoLength0);
        int frameworkInfoLength2 = frameworkInfoLength0 + frameworkInfoLength1;

        // 当前模块镜像（写于字段 4，标签长度按字段 3 计算，两者长度相同）
        int binaryLength0 = sizeOfBinaryEntry(appBundleId, buildId);
        int binaryLength1 = CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(binaryLength0);
        int binaryLength2 = binaryLength0 + binaryLength1;

        sumLength += throwableLength2 + frameworkInfoLength2 + binaryLength2;

        return sumLength;
    }

    /**
     * 计算事件头总长度
     */
    private static int sizeOfEventHeader(
            ThrowableInfo throwable, Thread crashedThread,
            StackTraceElement[] crashedFrames, Thread[] otherThreads,
            List<StackTraceElement[]> otherFrames, int framesLimit,
            ByteString appBundleId, ByteString buildId,
            Map<String, String> commonInfo,
            ActivityManager.RunningAppProcessInfo appStatus,
            int orientationField) {
        // The header is the payload as field 1, each custom key-value pair as field 2, the
        // optional background flag as field 3 and the orientation as field 4.
        int payloadLength0 = sizeOfEventPayload(
                throwable, crashedThread, crashedFrames, otherThreads, otherFrames,
                framesLimit, appBundleId, buildId);
        int payloadLength1 = CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeRawVarint32Size(payloadLength0);
        int payloadLength2 = payloadLength0 + payloadLength1;

        int sumLength = 0;
        sumLength += payloadLength2;

        // 自定义键值对
        if (commonInfo != null) {
            for (Map.Entry<String, String> entry : commonInfo.entrySet()) {
                int entryLength0 = sizeOfKeyValue(entry.getKey(), entry.getValue());
                sumLength += entryLength0 + (CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeRawVarint32Size(entryLength0));
            }
        }

        // A bool field costs 2 bytes whichever value isBackground has.
        if (appStatus != null) {
            boolean isBackground = appStatus.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            sumLength += CodedOutputStream.computeBoolSize(3, isBackground);
        }

        // orientationField is counted on every call, since writeSessionEvent writes it
        // unconditionally.
        sumLength += CodedOutputStream.computeUInt32Size(4, orientationField);

        return sumLength;
    }

    /**
     * 计算异常树（递归）总长度
     */
    private static int sizeOfThrowable(
            ThrowableInfo throwable,
            int currentFrameLimit,
            int framesLimit) {
        // Mirrors writeThrowable step by step; currentFrameLimit plays the role of its
        // currentPosition.
        int sumLength = 0;
        // 当前异常的类名字段
        {
            int field1 = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(throwable.className));
            sumLength += field1;
        }

        // 可选的异常消息字段
        String message = throwable.message;
        if (message != null) {
            int field2 = CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(message));
            sumLength += field2;
        }

        // 栈帧集合（每帧为带长度前缀的嵌套消息）
        for (StackTraceElement frame : throwable.stackTrace) {
            // Frames are sized with true because writeThrowable writes them with isRootFrameFinal
            // true.
            int oneFrameLength = sizeOfFrame(frame, true);
            int oneFrameLength1 = oneFrameLength + CodedOutputStream.computeTagSize(4) + CodedOutputStream.computeRawVarint32Size(oneFrameLength);
            sumLength += oneFrameLength1;
        }

        ThrowableInfo cause = throwable.cause;
        if (cause != null) {
            // Same cutoff as writeThrowable: below the limit the cause is a nested field 6, at the
            // limit only the remaining count goes in as field 7. Example: a chain of 3 with limit
            // 8 recurses fully and adds no field 7.
            if (currentFrameLimit < framesLimit) {
                int throwableSize = sizeOfThrowable(cause, currentFrameLimit + 1, framesLimit);
                int throwableSize1 = CodedOutputStream.computeTagSize(6) + CodedOutputStream.computeRawVarint32Size(throwableSize);
                int throwableSize2 = throwableSize + throwableSize1;
                sumLength += throwableSize2;
            } else {
                int causeStackCount = 0;
                while (cause != null) {
                    ++causeStackCount;
                    cause = cause.cause;
                }
                int field = CodedOutputStream.computeUInt32Size(7,
                        causeStackCount);
                sumLength += field;
            }
        }

        return sumLength;
    }

    /**
     * 计算固定的字段 3 消息的长度
     */
    private static int sizeOfFrameworkInfo() {
        // Example: zeroId is one byte, so fields 1 and 2 cost 1+1+1 = 3 each and field 3 costs 2,
        // 8 bytes in total.
        int sumLength = 0;
        int field1 = CodedOutputStream.computeBytesSize(1, zeroId);
        int field2 = CodedOutputStream.computeBytesSize(2, zeroId);
        int field3 = CodedOutputStream.computeUInt64Size(3, 0L);
        sumLength += field1 + field2 + field3;
        return sumLength;
    }

    /**
     * 计算单个帧的长度
     */
    private static int sizeOfFrame(
            StackTraceElement frame,
            boolean isRootFrameFinal) {
        // Mirrors writeFrame field by field; the frame's strings are UTF-8 encoded here and again
        // when written.
        int sumLength = 0;

        if (frame.isNativeMethod()) {
            // Native 帧写入非负的行号值
            int field1 = CodedOutputStream.computeUInt64Size(
                    1,
                    Math.max(frame.getLineNumber(), 0)
            );
            sumLength += field1;
        } else {
            int field1 = CodedOutputStream.computeUInt64Size(
                    1,
                    0L
            );
            sumLength += field1;
        }

        int field2 = CodedOutputStream.computeBytesSize(
                2,
                ByteString.copyFromUtf8(frame.getClassName() + "." + frame.getMethodName())
        );
        sumLength += field2;

        if (frame.getFileName() != null) {
            int field3 = CodedOutputStream.computeBytesSize(3, ByteString.copyFromUtf8(frame.getFileName()));
            sumLength += field3;
        }

        // 是否写行号：Native 帧不写；Java 帧当行号大于 0 时写入
        if (!frame.isNativeMethod() && frame.getLineNumber() > 0) {
            // Only Java frames with a positive line get this field, as in writeFrame; native
            // frames carry their line in field 1 instead.
            int field4 = CodedOutputStream.computeUInt64Size(4, frame.getLineNumber());
            sumLength += field4;
        }

        // 帧标志（此处按 2 计算，写出时为 4，两者的变长编码长度相同）
        int field5 = CodedOutputStream.computeUInt32Size(5,
                isRootFrameFinal ? 2 : 0);
        sumLength += field5;

        return sumLength;
    }

    /**
     * 计算线程信息的长度
     */
    private static int sizeOfThread(
            Thread thread,
            StackTraceElement[] frames,
            int frameFlag,
            boolean isCrashedThread) {
        int sumLength = 0;
        sumLength += CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(thread.getName()));
        // frameFlag is 4 or 0 as called, so field 2 costs 2 bytes either way.
        sumLength += CodedOutputStream.computeUInt32Size(2, frameFlag);

        for (StackTraceElement frame : frames) {
            int oneFrameLength = sizeOfFrame(frame, isCrashedThread);
            int oneFrameLength1 = oneFrameLength + (CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeRawVarint32Size(oneFrameLength));
            sumLength += oneFrameLength1;
        }

        return sumLength;
    }

    /**
     * 计算自定义键值对的长度
     */
    private static int sizeOfKeyValue(String key, String value) {
        int field1 = CodedOutputStream.computeBytesSize(1, ByteString.copyFromUtf8(key));
        // A null value is counted as the empty string, 2 bytes, matching the write step in
        // writeSessionEvent.
        int field2 = CodedOutputStream.computeBytesSize(2, ByteString.copyFromUtf8(value == null ? "" : value));
        int length = 0 + field1 + field2;
        return length;
    }

    /**
     * 计算设备状态的长度
     */
    private static int sizeOfDeviceState(
            Float batteryLevel,
            int batteryState,
            boolean batteryLowPowerMode,
            int orientationField, long usedMemory, long usedDiskSpace) {
        // The parameters receive availableMemory, accAvailable, orientationField, usedMemory and
        // usedDiskSpace in that order, for fields 2 to 6.
        int sumLength0 = 0;

        // A present value costs a tag plus a fixed 4-byte float, 5 bytes; null adds nothing.
        if (batteryLevel != null) {
            int field21 = CodedOutputStream.computeFloatSize(1, batteryLevel.floatValue());
            sumLength0 += field21;
        }

        int field22 = CodedOutputStream.computeSInt32Size(2, batteryState);
        sumLength0 += field22;

        int field23 = CodedOutputStream.computeBoolSize(3, batteryLowPowerMode);
        sumLength0 += field23;

        int field24 = CodedOutputStream.computeUInt32Size(4, orientationField);
        sumLength0 += field24;

        int field25 = CodedOutputStream.computeUInt64Size(5, usedMemory);
        sumLength0 += field25;

        int field26 = CodedOutputStream.computeUInt64Size(6, usedDiskSpace);
        sumLength0 += field26;

        return sumLength0;
    }

    /**
     * 将 String 转换为 ByteString 的便捷方法；null 时返回 null。
     */
    private static ByteString toStringProto(final String string) {
        // Returning null rather than empty bytes lets callers skip an absent field instead of
        // writing an empty one.
        return string == null ? null : ByteString.copyFromUtf8(string);
    }
}
