/*
 * Returns fixed strings: one constant from getLicenseId, and from getPublicKey one of several
 * literals chosen by an integer position. Neither method reads the context, and the results never
 * change between calls.
 */
package com.jalmetec.utilitygenericrecorder;

import android.content.Context;

public class PublicKeys {
  /**
   * Gives back one literal on every call.
   */
  public static String getLicenseId(Context context){
      return "YOUR_LICENSE_ID";
  }
    /**
     * Tests position against 0 through 8 in turn, and any other value, negative or above 8, falls
     * to the final else, so some string is always returned. Positions 0 and 1 return the same
     * text, as do 6, 7, 8 and the final branch. Each branch is its own literal, so editing one
     * leaves the matching ones unchanged.
     */
    public static String getPublicKey(Context context, int position){
        if(position==0){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjEpzYsscd7vmC1JTdP4b44ozVeOclhU11GQtWy8lSJwO+uuZJXtt0p6KXPDMu3THKC3NYGxG7Cadcsy+a2rWf8GxfA8vFsuf/KRSNO0GONU2WIR/LSvbv1lQe+fbD0DZS8GR2334P28rZhgUxuSzK0ktUogaX4UMDhCMe68qesnOrcbMJY3HpAgxvy4NaZoyUOfxSmUkEnMfmxk4DY16tqjRmZnvQohLFV5lV2+5RNW2qRMCp37OoPVZaKbqdKlEkKx3Hn4VIr+pj1SQ2wJ4Tz0gcE8lUEoMD2FetuwfN+3Aogazl3ODypudosShtXc6auxLMGFORqSyCIn3tvPDEQIDAQAB";}
        else if(position==1){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjEpzYsscd7vmC1JTdP4b44ozVeOclhU11GQtWy8lSJwO+uuZJXtt0p6KXPDMu3THKC3NYGxG7Cadcsy+a2rWf8GxfA8vFsuf/KRSNO0GONU2WIR/LSvbv1lQe+fbD0DZS8GR2334P28rZhgUxuSzK0ktUogaX4UMDhCMe68qesnOrcbMJY3HpAgxvy4NaZoyUOfxSmUkEnMfmxk4DY16tqjRmZnvQohLFV5lV2+5RNW2qRMCp37OoPVZaKbqdKlEkKx3Hn4VIr+pj1SQ2wJ4Tz0gcE8lUEoMD2FetuwfN+3Aogazl3ODypudosShtXc6auxLMGFORqSyCIn3tvPDEQIDAQAB";}
        else if(position==2){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnQAHH9ZuXlFQd+Ytp1V6uP+M1tdCEqb2g6OTpE/GST3qqQTY/EIhD2JJRjnwW5YEjeUMjcLK8qBdd1XnJcRTwPMqOFs2LPCCqaXYR+JL2rmP+DwZeNh1YWOxQDSrbMZSwvMgqmWTfoK15AYt0slDr5BBaMb+yWrIEACGUgWjawj6/feKowfXZOFWY4fXPy2jVdFgbXaKekQEAplFWEH5fIXEuSdWRRfQsDbHDS1lqX2e1CIiyd4r2JKs8E79+esJfcXEudZI39zA65nZxI0pzGax/WRS70xxlfMWACRq2182eNUOFWk+CyfHkIF3GGQXma4T/mXwcBXx/ZfoDMWjDQIDAQAB";}
        else if(position==3){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqrtUaFo0/pxaw1PZ6I6CELmF2i2JdAJKgRgWw9c8NUEwLA/qZkWamUG/NCZpIgnExZcA0nAv+D0IlNa3QtIiUEzvvl8W+jeupnNBsIeNH7UEWa08FpPihqI/M1XwkTj+B2Xv4CGp6O3/ax3KZC7rgTn+5JQgS+a5TjRlpZ4mBR1Y30z04yQ+tUfQdzClVA9unQ46GQFHqMtKOfBJBvU8joOtZyz7OU8U5bNNo9ZKH4vH4ew3eHmeUGnwrJVwYev0NVCxr7lNwqihMG7c50KwoJrcP4LKykwwxSKnd8ntqTsl012UXDhIiT1M1+15SZnXTZflxz0FcsXLU9mbIdjsWwIDAQAB";}
        else if(position==4){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApq89H/X4vw08fO6lUFAIkCx1Hk1AJ6r1iSur6bhMIb2zQnm03vC9GbqznNR4IQd8Zx9wBUzq5byiwovVmfzSWSDQUZBi0zflKAquP76MwQ8TqWe1tQy5yOQ6OD70gyZU4WmjOVDaWm6ErY19EpDtnjnCaXa+1amAj1NBtnSLWtSqBCfJSnNlYbwax3XtecYqo0Q22Sha1r60SXQN8XTI3UOgZNlntPysQ6RBiJKfNqaJHgzlSJ8RGfrCJtssOj5ht+ZewWrSM4HsAbzAyH6uyPQxfbtpa0+NgbeAbKozCOPx0rjrVKfN5fFe4xWTG6y9jJr7pdzmBUdDzxXqwZhTVwIDAQAB";}
        else if(position==5){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgq1/Ov/4hZlH06Pizg5nIzxlx020oGRIKsEFZH7cmzaZcww6rL9+rh4mnI6qsfB3WnH9lIVUoy81Nyh4ZjEpcUcrgk7mD8xANablJ6zxSPheHx4iOuavTEh00PvbOjB4Zrkp6+JbEmb6QIUU4Vd6T05j9sshK5PKzqryJsXgJE6DwrRvlI1R4vii3oxq30XMgCrlWcIIoLzL77Dypm82liEZ3Gbc9O3IMcOwPCJCrVYNW9/B/3gpYnRxexZpb20hkj3vKdfpGV8XOLiBvDsTeIh8MD/LrAISLye26qnCJzANAymJ+nowWV2Mr4H6MTraC67D/Ne3zsUTJVZgSrVn3wIDAQAB";}
        else if(position==6){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxI2pE2UE5PuoGbN2RqhW3AXi5XEsWQrmMvxIxJssJVO+WvmRg/zMY3ncOsepvtM9FaqwKGmk9P29iE3XSnO3AQ81WOK+gwgfSYIUltgTAGuW9dQsJbWsRvByyknnT46MGQmRm8m3wdd/+jm5tKvKUDbhxw7ocBOOG4AJVqVpN4BqyFMlmWA3P7BUTRgGCAWpWwea4IKv6g8r/oD0p8tKpOWZqpReFZKEI9e3GJ9u5LxzgEYGji6mwxssplSfumkT0adq33Sh7o1f/rdhvFm+V+FGpk6P22fpCEzjiZ6T7Inx0Ra7rL1D5pwVoW/wQMGbGc+OAI9bM6jmvLs6GOk2nwIDAQAB";}
        else if(position==7){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxI2pE2UE5PuoGbN2RqhW3AXi5XEsWQrmMvxIxJssJVO+WvmRg/zMY3ncOsepvtM9FaqwKGmk9P29iE3XSnO3AQ81WOK+gwgfSYIUltgTAGuW9dQsJbWsRvByyknnT46MGQmRm8m3wdd/+jm5tKvKUDbhxw7ocBOOG4AJVqVpN4BqyFMlmWA3P7BUTRgGCAWpWwea4IKv6g8r/oD0p8tKpOWZqpReFZKEI9e3GJ9u5LxzgEYGji6mwxssplSfumkT0adq33Sh7o1f/rdhvFm+V+FGpk6P22fpCEzjiZ6T7Inx0Ra7rL1D5pwVoW/wQMGbGc+OAI9bM6jmvLs6GOk2nwIDAQAB";}
        else if(position==8){return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxI2pE2UE5PuoGbN2RqhW3AXi5XEsWQrmMvxIxJssJVO+WvmRg/zMY3ncOsepvtM9FaqwKGmk9P29iE3XSnO3AQ81WOK+gwgfSYIUltgTAGuW9dQsJbWsRvByyknnT46MGQmRm8m3wdd/+jm5tKvKUDbhxw7ocBOOG4AJVqVpN4BqyFMlmWA3P7BUTRgGCAWpWwea4IKv6g8r/oD0p8tKpOWZqpReFZKEI9e3GJ9u5LxzgEYGji6mwxssplSfumkT0adq33Sh7o1f/rdhvFm+V+FGpk6P22fpCEzjiZ6T7Inx0Ra7rL1D5pwVoW/wQMGbGc+OAI9bM6jmvLs6GOk2nwIDAQAB";}
        else{return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxI2pE2UE5PuoGbN2RqhW3AXi5XEsWQrmMvxIxJssJVO+WvmRg/zMY3ncOsepvtM9FaqwKGmk9P29iE3XSnO3AQ81WOK+gwgfSYIUltgTAGuW9dQsJbWsRvByyknnT46MGQmRm8m3wdd/+jm5tKvKUDbhxw7ocBOOG4AJVqVpN4BqyFMlmWA3P7BUTRgGCAWpWwea4IKv6g8r/oD0p8tKpOWZqpReFZKEI9e3GJ9u5LxzgEYGji6mwxssplSfumkT0adq33Sh7o1f/rdhvFm+V+FGpk6P22fpCEzjiZ6T7Inx0Ra7rL1D5pwVoW/wQMGbGc+OAI9bM6jmvLs6GOk2nwIDAQAB";}
    }
}
