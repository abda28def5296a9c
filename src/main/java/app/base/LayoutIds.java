package app.base;

public abstract class LayoutIds {

}
