package ru.beldador.otk.data.network.req;

/**
 * Body of Account/AddPersonalAccount: binds a personal account, found by payment code, owner
 * surname and room number, to the signed-in user.
 */
public class RegisterRoomReq {
    public String paymentCode;
    public String surname;
    public String roomNumber;

    public RegisterRoomReq(String paymentCode, String surname, String roomNumber) {
        this.paymentCode = paymentCode;
        this.surname = surname;
        this.roomNumber = roomNumber;
    }
}
