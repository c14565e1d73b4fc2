package rs.cynelin.expedit.common.routing;

/** A depot (service center) of the courier network. */
public interface IServiceCenter {

    String getCenterAbbr();

    int getCenterID();
}
