package rs.cynelin.expedit.exchange.cif;

/** A column of a CIF line; the enums implementing it give the layout of one version, ordinal = column index. */
public interface ICIFSpecification {
}
