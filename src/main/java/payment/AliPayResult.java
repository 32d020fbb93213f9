/*
 * Copies the resultStatus and result entries out of a payV2 result map once, at construction;
 * either is null when the map lacks that key.
 */
package payment;

import java.util.Map;

/**
 * The result map of {@code PayTask.payV2}.
 */
public class AliPayResult {
    private final String resultStatus;
    private final String result;

    public AliPayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
