// Stand-in for the host platform's per-view page cache interface.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
