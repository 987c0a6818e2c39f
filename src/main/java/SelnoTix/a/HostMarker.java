package SelnoTix.a;

public final class HostMarker {
} // class HostMarker
