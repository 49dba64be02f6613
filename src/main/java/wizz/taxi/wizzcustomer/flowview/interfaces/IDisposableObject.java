package wizz.taxi.wizzcustomer.flowview.interfaces;

/**
 * An object that holds resources to release when it is no longer used.
 */
public interface IDisposableObject {

    void dispose();
}
