package app.base;

public abstract class MenuIds {

}
