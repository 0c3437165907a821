// Stand-in for androidx.activity.result.contract.ActivityResultContracts (Google Maven only):
// the one contract the start uses, asking for a runtime permission.
package androidx.activity.result.contract

class ActivityResultContracts {
    class RequestPermission
}
