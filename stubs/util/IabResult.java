/*
 * Stand-in for the billing helper's result (see IabHelper): a billing response code, 0 being OK.
 */
package util;

public class IabResult {
    private final int response;

    public IabResult(int response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response == 0;
    }
}
