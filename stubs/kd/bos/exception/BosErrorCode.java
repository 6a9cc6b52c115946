// Stand-in for the host platform's BosErrorCode.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode zookeepConfiguration = new ErrorCode("bos.zookeepConfiguration", "%s");
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "system error");
}
