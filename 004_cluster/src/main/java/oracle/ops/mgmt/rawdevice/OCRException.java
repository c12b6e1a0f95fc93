/*
 * Exception for registry reads. OCRStorage throws it when ocrdump fails (OCR_READ_FAILED) or when
 * a key holds no usable value (OCR_KEY_INVALID).
 */
package oracle.ops.mgmt.rawdevice;

import oracle.cluster.common.CommonBaseException;

/**
 * The cluster registry could not be read.
 */
public class OCRException extends CommonBaseException
{
  public OCRException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public OCRException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public OCRException(Throwable cause)
  {
    super(cause);
  }
}
