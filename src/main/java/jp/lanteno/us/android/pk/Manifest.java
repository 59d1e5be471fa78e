package jp.lanteno.us.android.pk;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Value is this package's name plus ".permission.C2D_MESSAGE", the C2DM naming convention.
     */
    public static final String C2D_MESSAGE="jp.lanteno.us.android.pk.permission.C2D_MESSAGE";
  }
}
