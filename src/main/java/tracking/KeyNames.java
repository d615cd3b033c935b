/*
 * Key names for the user id; both constants hold "_dbt_id".
 */
package tracking;

public class KeyNames {

    public static final String EVENT_USER_ID = "_dbt_id";

    public static final String INFO_USER_ID = "_dbt_id";

    private KeyNames() {
    }
}
