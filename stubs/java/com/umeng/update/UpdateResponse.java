// Stand-in for the Umeng update SDK's response: only an update would carry one, and the stand-in never finds an update.
package com.umeng.update;

public class UpdateResponse {
}
