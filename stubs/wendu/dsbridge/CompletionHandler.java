// Stand-in for DSBridge (wendu.dsbridge, not served anywhere reachable); see DWebView.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
