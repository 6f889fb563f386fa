// Stands in for the maker's SignUpInfoData: Gson bean of the signup reply (no field of it is read).
package com.wellebex.medclientengine.object;

public class SignUpInfoData {
}
