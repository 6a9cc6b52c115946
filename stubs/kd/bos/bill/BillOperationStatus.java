// Stand-in for the host platform's BillOperationStatus: how a bill opens.
package kd.bos.bill;

public enum BillOperationStatus {
    VIEW
}
