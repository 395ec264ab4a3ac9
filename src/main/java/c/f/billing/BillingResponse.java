/*
 * Maps Play Billing's int response codes to named constants: codes 0 to 8 mirror the library's,
 * UNDEFINED(9) catches unknown codes, and NETWORK_ERROR(10) marks offline answers from
 * BillingManager.
 */
package c.f.billing;

public enum BillingResponse
{
    OK(0),
    USER_CANCELED(1),
    SERVICE_UNAVAILABLE(2),
    BILLING_UNAVAILABLE(3),
    ITEM_UNAVAILABLE(4),
    DEVELOPER_ERROR(5),
    RESULT_ERROR(6),
    ITEM_ALREADY_OWNED(7),
    ITEM_NOT_OWNED(8),
    UNDEFINED(9),
    NETWORK_ERROR(10);

    private int code;

    BillingResponse(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    // unknown codes map to UNDEFINED
    public static BillingResponse fromCode(int code)
    {
        // A linear scan, so 7 gives ITEM_ALREADY_OWNED, while -1 or 12 matches nothing.
        for(BillingResponse response : BillingResponse.values())
        {
            if(response.code == code)
            {
                return response;
            }
        }
        return UNDEFINED;
    }
}
