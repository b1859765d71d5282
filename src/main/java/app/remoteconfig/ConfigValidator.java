package app.remoteconfig;

/**
 * Wraps a fetch result code; the codes are listed on ConfigUpdater.fetchConfigFrom.
 */
public class ConfigValidator {
    public int code;

    public ConfigValidator(int code) {
        this.code = code;
    }

    public static enum ValidationResult {
        SUCCESS, ERROR
    }

    /**
     * A download time that is not positive is an error.
     */
    public ValidationResult validate(long configDownloadTime) {
        if (configDownloadTime <= 0) {
            return ValidationResult.ERROR;
        }
        return ValidationResult.SUCCESS;
    }
}
