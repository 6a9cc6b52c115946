// Stand-in for the host platform's OperationStatus: how a form's data may be used.
package kd.bos.bill;

public enum OperationStatus {
    VIEW, EDIT
}
