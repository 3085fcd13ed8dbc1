// Stand-in for the host platform: a shown form.
package kd.bos.form;

public interface IFormView {
    IPageCache getPageCache();

    String getPageId();
}
